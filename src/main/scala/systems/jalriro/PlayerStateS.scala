/*
 * Keeps a record per player ID and turns player lifecycle messages into hero entities and their
 * distribution. Each fixed update first looks up the initial spawnpoint until one is found. It
 * then consumes join messages to register players, ready messages to create and announce heroes,
 * and leave messages to drop a client's players. Joins are handled before readies, so a player
 * that joins and readies in the same update still finds its record.
 */
package systems.jalriro

import client._
import com.badlogic.gdx.math.Vector2
import components.identity.HeroC
import components.{InitialSpawnpointC, TransformC}
import ecs._
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.utils.EntityRef
import entities.{EntityCreator, HeroCreationData}
import network.PlayerData
import screens.SpawnInfo
import systems.telbelia.EntityAddRemoveS.AddEntityM
import systems.jalriro.ServerEntityAddRemoveS.{DistributionPolicyAll, DistributionPolicyAllExcept, ServerAddEntityM, ServerRemoveEntityM}
import team.{ColorID, PlayerColors}

import scala.collection.{immutable, mutable}

object PlayerStateS {
  class PlayerJoinedM(val clientID: ClientID, val playerData: PlayerData) extends Message
  class PlayerReadyM(val clientID: ClientID, val playerID: PlayerID) extends Message
  class ClientPlayerDiedM(val clientID: ClientID, val playerID: PlayerID, val entityIDHero: EntityID) extends Message
  class ClientLeftM(val clientID: ClientID) extends Message
}

/**
  * Listens to:
  *  - [[PlayerStateS.PlayerJoinedM]]
  *  - [[PlayerStateS.PlayerReadyM]]
  *  - [[PlayerStateS.ClientLeftM]]
  * Creates hero and assigns it to player
  *
  * Does not listen to [[PlayerStateS.ClientPlayerDiedM]].
  */
class PlayerStateS(spawnInfo: SpawnInfo, mm: MessageManager, ec: EntityCreator) extends BaseSystem[FixedTimeData] {
  import PlayerStateS._

  /**
   * The hero reference is bound to the engine when the record is built, so `_engine` must already
   * be defined or `.get` throws.
   */
  class Data (val clientID: ClientID, val playerData: PlayerData) {
    val entityHero = new EntityRef
    entityHero.setup(_engine.get)
  }
  private val playerStates = mutable.HashMap[PlayerID, Data]()

  private var initialSpawnpoint: Option[Entity] = None

  /**
   * Only COLOR_ID1 and COLOR_ID2 are considered, and each pass adds at most one color not held by
   * a player or already chosen. The result therefore has at most two entries: with num = 3 and
   * COLOR_ID1 taken, it returns {COLOR_ID2}.
   */
  def getUnusedColors(num: Int): immutable.Set[ColorID] = {
    val ret = mutable.Set[ColorID]()
    for (i <- 0 until num) {
      if (!playerStates.exists(_._2.playerData.colorID == PlayerColors.COLOR_ID1) && !ret.contains(PlayerColors.COLOR_ID1))
        ret += PlayerColors.COLOR_ID1
      else if (!playerStates.exists(_._2.playerData.colorID == PlayerColors.COLOR_ID2) && !ret.contains(PlayerColors.COLOR_ID2))
        ret += PlayerColors.COLOR_ID2
    }
    ret.toSet
  }

  override def update(td: FixedTimeData, cf: ComponentFinder) = {
    if (initialSpawnpoint.isEmpty)
      initialSpawnpoint = cf.getFirstEntityHaving[InitialSpawnpointC]

    mm.consumeAll[PlayerJoinedM].foreach(pam => {
      // A second join for the same player ID fails this assertion.
      assert(!playerStates.contains(pam.playerData.playerID))
      playerStates += (
        pam.playerData.playerID ->
        new Data(pam.clientID, pam.playerData)
      )
    })

    mm.consumeAll[PlayerReadyM].foreach(prm => {
      assert(playerStates .contains(prm.playerID))

      val playerData = playerStates(prm.playerID)

      //TODO what happens if spawnpoint is lost/invalid? (e.g. player ready after InitialSpawnpointC is gone)
      val spawnPos =
        // Position precedence is the explicit spawn info, then the spawnpoint's transform, then a
        // zero vector.
        if (spawnInfo.position.isDefined)
          spawnInfo.position.get
        else if (initialSpawnpoint.isDefined)
          initialSpawnpoint.get.comp[TransformC].position
        else
          new Vector2
      val spawnpointID = new EntityID(initialSpawnpoint.fold(-3L)(_.ID.value))
      val ed = HeroCreationData(playerData.playerData, spawnPos, spawnpointID)
      val h = ec.createEntities(ed)

      // Entities carrying HeroC are sent to every client with their creation data. Any others only
      // get a plain AddEntityM.
      h.foreach { e =>
        if (e.has[HeroC])
          mm.push(new ServerAddEntityM(new DistributionPolicyAll, ed, e))
          else
          mm.push(new AddEntityM(e))
      }

      // The first created entity is recorded as the hero, so `head` throws if creation returned
      // nothing.
      playerData.entityHero.set(h.head.ID)
    })

    mm.consumeAll[ClientLeftM].foreach(prm => {
      // One client may own several player IDs, and all of them are removed. Players whose hero was
      // never set send no removal, and the leaving client is excluded from the broadcast.
      val toRemove = playerStates.filter { _._2.clientID == prm.clientID }
      playerStates --= toRemove.keySet
      toRemove.values.foreach { d =>
        if (d.entityHero.isSet)
          mm.push(new ServerRemoveEntityM(new DistributionPolicyAllExcept(prm.clientID), d.entityHero.getEntityID))
      }
    })

  }
}
