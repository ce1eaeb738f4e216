/*
 * Builds per-client network updates on the server every N fixed ticks, sends them over UDP, and
 * sends queued initial-state messages over TCP at the end of each frame. Each round it visits
 * every connected, non-local client and collects the entities whose ServerNetworkC throttle says
 * they are due. It adds their networkable component data and the compressed inputs of all other
 * clients, then sends the result. When simulated lag is configured, sending runs on a new thread,
 * because send sleeps.
 */
package systems.jalriro

import client.ClientID
import com.badlogic.gdx.math.MathUtils
import components.networking.{NetworkTransformData, ServerNetworkC}
import components.traits.Networkable
import config.Config
import ecs.messaging.MessageManager
import ecs._
import ecs.system.BaseSystem
import ecs.utils.Tick
import network.{NetworkComponentData, NetworkEntityData, NetworkUpdateData, PlayerInputArrayDataCompressor}
import server.{ClientPool, ServerWrapper}

import scala.collection.mutable

class ServerSendNetworkUpdateS(mm: MessageManager,
                               server: ServerWrapper,
                               clientPool: ClientPool,
                               sib: ServerInputBufferS
                              ) extends BaseSystem[FixedTimeData] {

  /**
   * Counts update calls since the last send round and is reset to 0 after each round. With
   * ServerSendUpdateEveryNTicks = 3, every third call sends.
   */
  var sendCounter = 0

  private val lastSentPhysics = new mutable.HashMap[ClientID, mutable.HashMap[EntityID, NetworkTransformData]]()

  /**
   * Checks whether the entity is due for this client and, if so, records the current tick as its
   * last send. Calling it therefore has a side effect and counts as a send.
   */
  private def shouldSend(sn: ServerNetworkC, clientID: ClientID, tick: Tick): Boolean = {
    // A client seen for the first time starts at -initialSendTickOffset. With sendEvery 5 and
    // offset 2, the first send happens at tick 3, since 3 - (-2) = 5.
    val lastSendTick = sn.lastSendTicks.getOrElseUpdate(clientID, -sn.initialSendTickOffset)
    val send = tick - lastSendTick >= sn.sendEvery
    if (send) {
      sn.lastSendTicks(clientID) = tick
    }
    send
  }

  def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    sendCounter += 1

    if (sendCounter >= Config.ServerSendUpdateEveryNTicks) {
      clientPool.getAll.foreach { client =>
        if (server.isConnected(client.clientID) && !client.isLocal) {
          if (!lastSentPhysics.contains(client.clientID)) {
            lastSentPhysics.put(client.clientID, new mutable.HashMap[EntityID, NetworkTransformData]())
          }
          try {

            val entities: Iterable[NetworkEntityData] =
              cf.getAllEntityMap[ServerNetworkC].collect {
                // The guard runs shouldSend once per entity, so the entity's throttle advances
                // exactly when the entity is included.
                case (id, entity) if shouldSend(entity.comp[ServerNetworkC], client.clientID, dt.tick) =>
                  NetworkEntityData(id, entity.getComponents.collect { case networkable: Networkable[_] => networkable.toNetworkData }.toList)
              }

            // Get all the inputs of other players than the one receiving/client himself
            val otherClientIDs = clientPool.get(_.clientID != client.clientID).map(_.clientID).toSet
            val uncompressedInputs = sib.createFutureClientInputDataArray(otherClientIDs, 1)

            val compressedInputs = PlayerInputArrayDataCompressor.compress(uncompressedInputs)

            val nu = NetworkUpdateData(dt.tick, client.clientInputTick.value, entities.toList, compressedInputs)

            if (Config.SimulatedLagUDPServer2Client > 0 || Config.SimulatedJitterUDPServer2Client > 0) {
              // Only clients with latency and loss enabled take the sleeping path, so only those
              // get a thread.
              if (server.hasLatencyAndLoss(client.clientID)) {
                // the simulated lag blocks, so send on a separate thread
                new Thread(new Runnable {
                  override def run(): Unit = send(client.clientID, nu)
                }).start()
              } else {
                send(client.clientID, nu)
              }

            } else {

              send(client.clientID, nu)

            }
          } catch {
            // Only these two exception types are caught, and the client is skipped for this round.
            // Any other exception escapes update.
            case _: ClassCastException => println("Couldn't create network update -> kryo couldn't serialize the data (for whatever reason)")
            case e: IllegalArgumentException => e.printStackTrace()
          }
        }
      }
      sendCounter = 0
    }
  }

  override def onEnd(dt: FixedTimeData, ef: ComponentFinder): Unit = {
    // TODO initial world state -> better solution?
    mm.consumeAll[InitialStatePackagerS.ServerInitialStateM].foreach(x => server.sendTCP(x.data.clientID, x.data))
  }

  private def send(clientID: ClientID, nu: NetworkUpdateData): Unit = {
    if (server.hasLatencyAndLoss(clientID)) {
      if (Config.SimulatedLagUDPServer2Client > 0 || Config.SimulatedJitterUDPServer2Client > 0) {
        // Blocks the calling thread for the base lag plus a random jitter between 0 and the jitter
        // setting.
        Thread.sleep(Config.SimulatedLagUDPServer2Client + MathUtils.random(0L, Config.SimulatedJitterUDPServer2Client))
      }
      // With a loss setting of 0.1, the packet is sent only when Math.random() exceeds 0.1, which
      // drops about 10%.
      if (Config.SimulatedPacketLossServer2Client == 0 || Math.random() > Config.SimulatedPacketLossServer2Client) {
        server.sendUDP(clientID, nu)
      }
    } else {
      server.sendUDP(clientID, nu)
    }
  }

  /**
   * Needs no setup.
   */
  override def setup(): Unit = {}

}
