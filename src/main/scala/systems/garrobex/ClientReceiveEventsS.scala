/*
 * Drains incoming server events for a connected client on each fixed step and turns them into
 * engine messages, then requests initial state if a connect event is pending. Entity additions,
 * removals, map data and the tick are taken from the network only when client and server are not
 * combined. Camera position and player registration are handled in both modes. Handled payloads
 * return true from the dequeue callback; any other type returns false.
 */
package systems.garrobex

import java.util.concurrent.atomic.AtomicLong

import client.{ClientWrapper, LocalClientInfo}
import config.Config
import ecs.messaging.MessageManager
import ecs.system.BaseSystem
import ecs.{ComponentFinder, FixedTimeData}
import entities.EntityCreator
import map.MapInfo
import network.{AddEntityData, InitialStateData, RemoveEntityData}
import systems.CameraS.ForceCameraPositionM
import systems.telbelia.EntityAddRemoveS.{AddEntityM, RemoveEntityM}

class ClientReceiveEventsS(mm: MessageManager, client: ClientWrapper, ec: EntityCreator, mi: MapInfo, clientInfo: LocalClientInfo, isClientServerCombined: Boolean) extends BaseSystem[FixedTimeData] {

  private var lastUpdateTimestamp = new AtomicLong(-1)

  override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    if (client.isConnected) {
      client.dequeueIncomingData {
        case x: AddEntityData =>
          if (!isClientServerCombined) ec.createEntities(x.ed).foreach(entity => mm.push(new AddEntityM(entity)))
          true
        case x: RemoveEntityData =>
          if (!isClientServerCombined) mm.push(new RemoveEntityM(x.networkID))
          true
        case x: InitialStateData =>
          // Skipped in combined mode, so there the entities, map and tick are left unchanged by
          // this message.
          if (!isClientServerCombined) {
            x.addedEntities.foreach(x => ec.createEntities(x.ed).foreach(entity => mm.push(new AddEntityM(entity))))
            mi.setFrom(x.mi)
            println("Initial tick: " + x.initialTick)
            engine.setTick(x.initialTick)
          }
          mm.push(new ForceCameraPositionM(x.initialCameraPosition))
          x.playerData.foreach { playerData =>
            clientInfo.addPlayer(playerData)
            mm.push(new PlayerReadyM(playerData.playerID))
          }
          true
        case _ =>
          false
      }
    }

    // Sits outside the isConnected check, so it runs on every update; the request carries the
    // local player count and the current fixed tick.
    client.consumeConnectEvent(clientID =>
      mm.push(new ClientInitialStateRequestM(clientID, Config.NumLocalPlayer, dt.tick))
    )
  }
}
