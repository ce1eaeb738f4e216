/*
 * Declares the marker trait for entity creation data, a hand-kept registry of the creation-data
 * classes, and three case classes that implement it. Each case class has a private no-argument
 * constructor that fills its fields with null and its EntityID with -1. Two of them take a default
 * entityID from EntityCreator.createNetworkID(). The hero's ID is derived from its player's ID
 * instead of being passed in.
 */
package entities

import com.badlogic.gdx.math.Vector2
import ecs.EntityID
import zenrelia.math.Vector2R
import network.PlayerData
import reflection.ReflectionUtils

import scala.reflect.runtime.universe._

/**
 * Marker trait with no members; the creation-data case classes extend it.
 */
trait EntityCreationData
/**
 * getClassList is not built from the subclasses, so a new creation-data class is left out until it
 * is added to the list by hand.
 */
object EntityCreationData{
  /**
   * Every creation data class: the subclasses stand in files of their own, where a sealed trait can't reach them.
   */
  def getClassList: List[Class[_]] = List(
    classOf[BackgroundGroundCreationData], classOf[BagCreationData], classOf[ChaserCreationData],
    classOf[DummyCreationData], classOf[PincerCreationData], classOf[GroundWaveCreationData],
    classOf[BeamCrackCreationData], classOf[BeamCreationData],
    classOf[BlockerCreationData], classOf[BlowerCreationData], classOf[BouncerCreationData],
    classOf[CoinCreationData], classOf[ConcreteCreationData], classOf[CurtainCreationData],
    classOf[DoorLineCreationData], classOf[EdgeImpulseCreationData], classOf[EnemyBallCreationData],
    classOf[EnemyBulletCreationData], classOf[FloatyCreationData], classOf[ForcerCreationData],
    classOf[GateKeeperCreationData], classOf[GiantCreationData], classOf[GoalCreationData],
    classOf[GodCreationData], classOf[GroundCreationData], classOf[HellerCreationData],
    classOf[HeroCreationData], classOf[HeroPlateCreationData], classOf[HomingMissileCreationData],
    classOf[HomingMissileLauncherCreationData], classOf[HookLineCreationData],
    classOf[ImpulseGiverCreationData], classOf[InitialSpawnpointCreationData], classOf[KillLineCreationData],
    classOf[LaserCreationData], classOf[MapBorderCreationData], classOf[MineCreationData],
    classOf[PodCreationData], classOf[PressurePlateCreationData], classOf[ProxyCreationData],
    classOf[RangerCreationData], classOf[RotatingBlockCreationData], classOf[ScriptTriggerCreationData],
    classOf[SignCreationData], classOf[SlingerCreationData], classOf[SparrowCreationData],
    classOf[SpawnpointCreationData], classOf[SpoolerCreationData], classOf[StomperCreationData],
    classOf[StriderCreationData], classOf[SurfaceCreationData], classOf[TentacleCreationData],
    classOf[TimeExtenderCreationData], classOf[TriggerCombinerCreationData],
    classOf[TriggerConnectorCreationData], classOf[WaveSpawnCreationData], classOf[WeakPointCreationData],
    classOf[WeightCreationData], classOf[WeightRopeCreationData])
}

case class HeroCreationData(playerData: PlayerData, position: Vector2, spawnpointID: EntityID) extends EntityCreationData {
  /**
   * Because playerData is null here, the derived entityID also falls back to -1.
   */
  private def this() = this(null,null,new EntityID(-1))
  /**
   * The ID is the player's ID times 10000, so each player's hero gets its own block of IDs; for
   * example, playerID 3 gives 30000.
   */
  val entityID: EntityID = new EntityID(if(playerData == null) -1L else playerData.playerID.value * 10000L)
}

/**
  * CreationData to create an RotatingBlock.
  *
  * @param position Position of the RotatingBlock in m.
  * @param size Size of the RotatingBlock in m.
  * @param entityID EntityID of the RotatingBlock.
  */
case class RotatingBlockCreationData(position: Vector2R, size: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Leaves both vectors null and sets the ID to -1.
   */
  private def this() = this(null,null,new EntityID(-1))
}

/**
 * When entityID is omitted, createNetworkID() runs again for each new instance, so two coins built
 * without an ID each get a freshly created one.
 */
case class CoinCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Leaves position null and sets the ID to -1.
   */
  private def this() = this(null,new EntityID(-1))
}
