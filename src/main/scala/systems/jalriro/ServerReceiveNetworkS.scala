/*
 * Turns each tick's network events into pool changes and internal messages for other systems. It
 * registers new connections, then dispatches received packets by type, then drops disconnected
 * clients. Because of this order, a client that connects and sends data in the same tick is
 * already pooled when its data is handled. A client that disconnects in that tick still has its
 * data dispatched before removal.
 */
package systems.jalriro

import com.esotericsoftware.kryonet.FrameworkMessage.KeepAlive
import ecs.messaging.MessageManager
import ecs.system.BaseSystem
import ecs.{ComponentFinder, FixedTimeData}
import entities.EntityCreator
import network.{ClientInputArrayData, CompressedClientInputArrayData, InitialStateRequestData, PlayerInputArrayDataCompressor, PlayerReadyData}
import server.{ClientPool, ServerWrapper}

class ServerReceiveNetworkS(mm : MessageManager,
                            val server : ServerWrapper,
                            val clientPool : ClientPool, ec : EntityCreator) extends BaseSystem[FixedTimeData] {
    override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
        // new connection
        server.dequeueIncomingConnections().foreach(clientID => {
            // Latency/loss and locality flags are read once, at connect time.
            clientPool.add(clientID, server.hasLatencyAndLoss(clientID), server.isLocal(clientID))
        })

        // incoming data
        server.dequeueIncomingData().foreach(tuple => {
            // Each tuple is (clientID, payload).
            val data = tuple._2
            val clientID = tuple._1

            data match {
                case data : InitialStateRequestData =>
                    mm.push(new InitialStatePackagerS.ServerInitialStateRequestM(
                        clientID, data.numPlayers, data.clientTick))

                case data : PlayerReadyData =>
                    mm.push(new PlayerStateS.PlayerReadyM(clientID, playerID = data.playerID))

                case data : CompressedClientInputArrayData =>
                    // Each player's input is decompressed separately; referenceTick is kept
                    // unchanged.
                    val i =
                        ClientInputArrayData(referenceTick = data.referenceTick, players = data.players.map(
                            playerInput => PlayerInputArrayDataCompressor.uncompress(playerInput))
                        )
                    mm.push(new ServerInputBufferS.ClientMultiInputM(clientID, data = i))

                // Keep-alive frames from Kryonet are expected and ignored, so they don't reach the
                // unknown-data message.
                case _ : KeepAlive =>
                    // Do nothing
                case _ => println("Received unknown data")
            }

        })

        // disconnection
        server.dequeueIncomingDisconnections().foreach(clientID => {
            clientPool.remove(clientID)
            // Sent after removal from the pool, so consumers can't look the client up there.
            mm.push(new PlayerStateS.ClientLeftM(clientID = clientID))
        })
    }
}
