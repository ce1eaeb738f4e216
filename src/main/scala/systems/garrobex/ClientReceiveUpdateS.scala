/*
 * Applies server state updates for a connected client. Each NetworkUpdateData newer than the last
 * applied one produces three things: uncompressed future inputs pushed as a MultiInputM, component
 * updates on the matching local entities, and a ClientReceivedUpdateM carrying the update's tick.
 * The last applied tick lives in an AtomicLong that also serves as the lock, so the compare, apply
 * and store steps run as one unit. Other payload types return false from the dequeue callback.
 */
package systems.garrobex

import java.util.concurrent.atomic.AtomicLong

import client.ClientWrapper
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.utils.Tick
import ecs.{ComponentFinder, FixedTimeData}
import network.{NetworkUpdateData, PlayerInputArrayDataCompressor}
import simulation.SnapshotManagerS
import components.networking.ClientNetworkC
import systems.garrobex.ClientInputBufferS.MultiInputM

object ClientReceiveUpdateS {
  class ClientReceivedUpdateM(val clientReferenceTick: Tick) extends Message
}

final class ClientReceiveUpdateS(mm: MessageManager, val client: ClientWrapper, sm: SnapshotManagerS) extends BaseSystem[FixedTimeData] {

  private var lastUpdateTick = new AtomicLong(-1)

  override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    if (client.isConnected) {
      client.dequeueIncomingData {
        case x: NetworkUpdateData =>
          lastUpdateTick.synchronized {
            // only apply updates newer than the last one applied
            if (new Tick(x.forClientTick) > new Tick(lastUpdateTick.get())) {
              val uncompressed = x.futureInputs.players.map(PlayerInputArrayDataCompressor.uncompress)
              mm.push(new MultiInputM(uncompressed))

              x.entities.foreach {
                // Entities with no local match are skipped; each match must carry ClientNetworkC,
                // which the assert enforces.
                ned => cf.getEntity(ned.entityID).foreach {
                  localEntity =>
                    assert(localEntity.has[ClientNetworkC])
                    ned.components.foreach(
                      ncd => ncd.updateNetworkPart_(localEntity.comp[ClientNetworkC], x, dt.tick)
                    )
                    localEntity.comp[ClientNetworkC].latestUpdateReceivedAt = new Tick(x.forClientTick)
                }
              }

              mm.push(new ClientReceiveUpdateS.ClientReceivedUpdateM(new Tick(x.forClientTick)))

              lastUpdateTick.set(x.forClientTick)
            }
          }
          true
        case _ =>
          false
      }
    }
  }
}
