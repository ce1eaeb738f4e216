package systems.jalriro

import client.{ClientID, PlayerID}
import com.badlogic.gdx.math.Vector2
import components.{Convertible2DataC, InitialSpawnpointC, TransformC}
import config.Config
import ecs.{ComponentFinder, ComponentMap, Entity, FixedTimeData}
import ecs.messaging.{Message, MessageManager}
import ecs.system.EntitySystem
import ecs.utils.Tick
import entities.EntityCreationData
import map.MapInfo
import network.{AddEntityData, InitialStateData, PlayerData}
import systems.jalriro.InitialStatePackagerS.{ServerInitialStateM, ServerInitialStateRequestM}
import systems.jalriro.PlayerStateS.PlayerJoinedM
import team.ColorID

import scala.collection.mutable.ArrayBuffer

/**
  * A system for packaging up the initial state needed for clients to join a game
  *
  */
object InitialStatePackagerS {
  /**
    * A request from a client to generate initial state data for them
    *
    * @param clientID the ID of the client that sent the request
    * @param numPlayers the number of new players to allocate for this client
    * @param clientTick the tick of the client, used to compute the initial tick
    */
  class ServerInitialStateRequestM(val clientID: ClientID, val numPlayers: Int, val clientTick: Tick) extends Message

  /**
    * The initial state of the world for a particular client
    *
    * @param data the state of the world
    */
  class ServerInitialStateM(val data: InitialStateData) extends Message
}

/**
  * Component map saying how to convert entities to be sent as part of the initial state
  *
  * @param c2d the converter that converts this entity to network data
  */
class InitialStatePackagerCM(val c2d: Convertible2DataC[_ <: EntityCreationData]) extends ComponentMap

class InitialStatePackagerS(mm: MessageManager, ps: PlayerStateS, mi: MapInfo, forcedInitialCameraPosition: Option[Vector2]) extends EntitySystem[InitialStatePackagerCM, FixedTimeData] {
  private val createForClients = new ArrayBuffer[ServerInitialStateRequestM]
  private val entities = ArrayBuffer[EntityCreationData]()
  private var initialSpawnpointPosition: Option[Vector2] = None

  override def onStart(dt: FixedTimeData, cm: ComponentFinder): Unit = {
    // Requests are taken at frame start so updateEntity gathers entities in this same frame; all
    // requests in a frame share one snapshot.
    mm.consumeAll[ServerInitialStateRequestM].foreach(m => createForClients += m)
  }

  def updateEntity(entity: Entity, dt: FixedTimeData, cm: InitialStatePackagerCM): Unit = {
    // Entities are converted only while a request is pending.
    if (createForClients.nonEmpty) {
      if (cm.c2d.onInitialNetworkState) {
        entities += cm.c2d.converter(entity)
      }

      if (entity.has[InitialSpawnpointC]) {
        // The position is copied. If several spawnpoints exist, the last one visited wins, and the
        // value is kept across frames.
        initialSpawnpointPosition = Some(new Vector2(entity.comp[TransformC].position))
      }
    }
  }

  override def onEnd(dt: FixedTimeData, cm: ComponentFinder): Unit = {
    // Player IDs are clientID * 1000 + index, so client 2 asking for two players gets 2000 and
    // 2001; IDs stay distinct per client only below 1000 players.
    val takenColors = scala.collection.mutable.Set[ColorID]()
    createForClients.foreach(message => {
      val colors = ps
        .getUnusedColors(message.numPlayers + takenColors.size)
        .filterNot(takenColors.contains)
        .take(message.numPlayers)
      takenColors ++= colors
      val playerData = colors
        .zipWithIndex
        .map{case (color: ColorID, index: Int) => new PlayerData(new PlayerID(message.clientID.value * 1000 + index), color)}
        .toList

      // Register the new players on the server
      playerData.foreach(x => mm.push(new PlayerJoinedM(message.clientID, x)))

      // A forced position wins, then the spawnpoint, then the origin.
      val initialCameraPosition = forcedInitialCameraPosition.getOrElse(initialSpawnpointPosition.getOrElse(new Vector2()))
      // Sends the client ahead of the server by the server-client tick gap plus the input buffer,
      // e.g. server tick 100, client tick 90, buffer 3 gives 100 + 10 + 3 = 113.
      val initialTick = dt.tick + (dt.tick - message.clientTick) + Config.ServerInputBufferSize
      println("Handing out initial state with initial tick:" + initialTick)
      println(dt.tick)
      println(message.clientTick)
      println(())

      mm.push(new ServerInitialStateM(new InitialStateData(entities.map(e => new AddEntityData(e)).toList, mi, message.clientID, playerData, initialTick, initialCameraPosition)))
    })

    // Remove the data we've processed
    entities.clear()
    createForClients.clear()
  }
}
