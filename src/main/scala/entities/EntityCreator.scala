/*
 * Turns entity creation data into ECS entities by matching each record's runtime type to a
 * dedicated converter, and defines the runtime contexts those converters consult. Each Context
 * subclass answers the same five role questions (local player, server, client, real client, map
 * editor) with answers that are fixed for that subclass. An EntityCreator holds one context and
 * one map configuration for its lifetime. It passes the context, and for some converters a
 * reference to itself, into the chosen converter. Network entity IDs come from a random long
 * rather than from a counter.
 */
package entities

import client.{LocalClientInfo, PlayerID}
import ecs.{Entity, EntityID}
import entities.enemies._
import map.MapConfiguration
import com.badlogic.gdx.math.MathUtils

object EntityCreator {
  /**
   * Draws a random non-negative long up to Long.MaxValue through libGDX MathUtils; nothing here
   * checks whether the ID is already in use.
   */
  def createNetworkID(): EntityID = {
    EntityID(MathUtils.random(0l, Long.MaxValue))
  }

  /**
   * Role flags are independent rather than exclusive: one context may report both server and
   * client, and only _ClientContext and _ClientSimulationContext differ solely in isRealClient.
   */
  abstract class Context {
    def isLocalPlayer(playerID: PlayerID): Boolean
    def isServer(): Boolean
    def isClient(): Boolean
    def isRealClient(): Boolean
    def isMapeditor(): Boolean
  }
  /**
   * Client-only context with isRealClient true; whether a player is local is delegated to the
   * LocalClientInfo it wraps.
   */
  class _ClientContext(clientInfo: LocalClientInfo) extends Context {
    override def isLocalPlayer(playerID: PlayerID): Boolean = clientInfo.isLocalPlayer(playerID)
    override def isServer(): Boolean = false
    override def isClient(): Boolean = true
    override def isRealClient(): Boolean = true
    override def isMapeditor(): Boolean = false
  }
  /**
   * Same answers as _ClientContext except isRealClient is false, so code that checks isRealClient
   * skips work it does for the real client while still taking isClient branches.
   */
  class _ClientSimulationContext(clientInfo: LocalClientInfo) extends Context {
    override def isLocalPlayer(playerID: PlayerID): Boolean = clientInfo.isLocalPlayer(playerID)
    override def isServer(): Boolean = false
    override def isClient(): Boolean = true
    override def isRealClient(): Boolean = false
    override def isMapeditor(): Boolean = false
  }
  /**
   * Only context where isServer and isClient are both true, so converters that branch on either
   * flag take both branches here; local players still come from LocalClientInfo.
   */
  class _ClientServerContext(clientInfo: LocalClientInfo) extends Context {
    override def isLocalPlayer(playerID: PlayerID): Boolean = clientInfo.isLocalPlayer(playerID)
    override def isServer(): Boolean = true
    override def isClient(): Boolean = true
    override def isRealClient(): Boolean = true
    override def isMapeditor(): Boolean = false
  }
  /**
   * Dedicated server context: holds no client info, so isLocalPlayer is false for every player ID
   * and every client flag is false.
   */
  class _ServerContext extends Context {
    override def isLocalPlayer(playerID: PlayerID): Boolean = false
    override def isServer(): Boolean = true
    override def isClient(): Boolean = false
    override def isRealClient(): Boolean = false
    override def isMapeditor(): Boolean = false
  }
  /**
   * Only isMapeditor is true; like the server context, no player counts as local, and converters
   * checking isClient or isServer take neither branch.
   */
  class _MapeditorContext extends Context {
    override def isLocalPlayer(playerID: PlayerID): Boolean = false
    override def isServer(): Boolean = false
    override def isClient(): Boolean = false
    override def isRealClient(): Boolean = false
    override def isMapeditor(): Boolean = true
  }
}

/**
 * The context and mapConfiguration are vals set at construction, so one creator always builds
 * entities for a single role and a single map configuration.
 */
class EntityCreator(val context: EntityCreator.Context, val mapConfiguration: MapConfiguration) {

  /**
   * Returns a list because a converter may produce more than one entity. Cases are tried top to
   * bottom, so if one creation data type extended another, the earlier case would take it.
   * Converters differ in what they receive: some get only the data, most also get the context, and
   * some also get this creator. For example, ForcerCreationData reaches
   * Forcer2DataConverter.convert(data, context), which returns a one-element list.
   */
  def createEntities(ed: EntityCreationData): List[Entity] = {
    ed match {
      case data: HeroCreationData                 => Hero2DataConverter.convert(data, context)
      case data: RotatingBlockCreationData        => RotatingBlock2DataConverter.convert(data, context)
      case data: GroundCreationData               => Ground2DataConverter.convert(data)
      case data: ConcreteCreationData             => Concrete2DataConverter.convert(data)
      case data: ImpulseGiverCreationData         => ImpulseGiver2DataConverter.convert(data, context)
      case data: KillLineCreationData             => KillLine2DataConverter.convert(data, context)
      case data: HookLineCreationData             => HookLine2DataConverter.convert(data)
      case data: CoinCreationData                 => Coin2DataConverter.convert(data, context)
      case data: TimeExtenderCreationData         => TimeExtender2DataConverter.convert(data, context)
      case data: GoalCreationData                 => Goal2DataConverter.convert(data, context)
      case data: SpawnpointCreationData           => Spawnpoint2DataConverter.convert(data, context)
      case data: InitialSpawnpointCreationData    => InitialSpawnpoint2DataConverter.convert(data, context)
      case data: SlingerCreationData              => Slinger2DataConverter.convert(data, context)
      case data: BackgroundGroundCreationData     => BackgroundGround2DataConverter.convert(data)
      case data: DoorLineCreationData             => DoorLine2DataConverter.convert(data)
      case data: BeamCreationData                 => Beam2DataConverter.convert(data, context)
      case data: LaserCreationData                => Laser2DataConverter.convert(data, context)
      case data: SpoolerCreationData              => Spooler2DataConverter.convert(data, context, this)
      case data: StomperCreationData              => Stomper2DataConverter.convert(data, context, this)
      case data: RangerCreationData               => Ranger2DataConverter.convert(data, context, this)
      case data: BlockerCreationData              => Blocker2DataConverter.convert(data, context)
      case data: PressurePlateCreationData        => PressurePlate2DataConverter.convert(data)
      case data: EnemyBulletCreationData          => EnemyBullet2DataConverter.convert(data, context)
      case data: EnemyBallCreationData            => EnemyBall2DataConverter.convert(data, context)
      case data: GroundWaveCreationData           => GroundWave2DataConverter.convert(data, context)
      case data: HeroPlateCreationData            => HeroPlate2DataConverter.convert(data)
      case data: WeightCreationData               => Weight2DataConverter.convert(data, context)
      case data: EdgeImpulseCreationData          => EdgeImpulse2DataConverter.convert(data)
      case data: TriggerConnectorCreationData     => TriggerConnector2DataConverter.convert(data)
      case data: SignCreationData                 => Sign2DataConverter.convert(data)
      case data: SparrowCreationData              => Sparrow2DataConverter.convert(data, context)
      case data: MineCreationData                 => Mine2DataConverter.convert(data, context)
      case data: SurfaceCreationData              => Surface2DataConverter.convert(data)
      case data: TriggerCombinerCreationData      => TriggerCombiner2DataConverter.convert(data)
      case data: ForcerCreationData               => Forcer2DataConverter.convert(data, context)
      case data: GiantCreationData                => Giant2DataConverter.convert(data, context, this)
      case data: BouncerCreationData              => Bouncer2DataConverter.convert(data, context, this)
      case data: HomingMissileLauncherCreationData     => HomingMissileLauncher2DataConverter.convert(data, context)
      // BeamCrack is the one converter here that receives this creator but not the context.
      case data: BeamCrackCreationData            => BeamCrack2DataConverter.convert(data, this)
      case data: TentacleCreationData             => Tentacle2DataConverter.convert(data, context, this)
      case data: ScriptTriggerCreationData        => ScriptTrigger2DataConverter.convert(data, context)
      case data: GodCreationData                  => God2DataConverter.convert(data, context)
      case data: FloatyCreationData               => Floaty2DataConverter.convert(data, context, this)
      // Strider is the only converter that receives part of the map configuration, its
      // striderConfiguration, in addition to the context and this creator.
      case data: StriderCreationData              => Strider2DataConverter.convert(data, mapConfiguration.striderConfiguration, context, this)
      case data: WeakPointCreationData            => WeakPoint2DataConverter.convert(data, context)
      case data: ChaserCreationData               => Chaser2DataConverter.convert(data, context, this)
      case data: DummyCreationData                => Dummy2DataConverter.convert(data, context, this)
      case data: PincerCreationData               => Pincer2DataConverter.convert(data, context, this)
      case data: BagCreationData                  => Bag2DataConverter.convert(data, context, this)
      case data: WaveSpawnCreationData            => WaveSpawn2DataConverter.convert(data, context, this)
      case data: BlowerCreationData               => Blower2DataConverter.convert(data, context, this)
      case data: HellerCreationData               => Heller2DataConverter.convert(data, context, this)
      case data: PodCreationData                  => Pod2DataConverter.convert(data, context, this)
      case data: MapBorderCreationData            => MapBorder2DataConverter.convert(data, context)
      case data: GateKeeperCreationData            => GateKeeper2DataConverter.convert(data, context, this)

      // Any creation data type without a case above ends here at runtime. A new type therefore
      // needs its own case, or creating it throws RuntimeException.
      case _                                      => throw new RuntimeException("Unknown entity data")
    }
  }
}
