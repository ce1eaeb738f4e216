/*
 * Holds a hero's spawnpoint, invincibility flag and a life-cycle state machine, and moves them
 * between server and clients. Outgoing state goes out as NetworkHeroData through toNetworkData and
 * is written back through update. On the client, the strategy checks a local HeroC against the
 * latest received data, and the executor builds a new HeroC from that data. For prediction,
 * copyForSimulation clones the state and correctTowards snaps it back to another entity's values.
 */
package components.identity

import com.esotericsoftware.spine.{Skeleton, SkeletonData}
import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.{Component, Entity, EntityID}
import ecs.utils.{EntityRef, Tick}
import zenrelia.StateMachine.SSM
import network.{NetworkComponentData, PlayerData}
import utils.{SpineUtils, TickTimedStateDef}

class HeroC(val playerData: PlayerData, var spawnpoint: EntityRef, var invincible: Boolean)
  extends Component with Simulatable[HeroC] with Networkable[NetworkHeroData] {

  val sm: SSM = new SSM

  lazy val skeletonData: SkeletonData = SpineUtils.getSkeletonData("hero", 0.05f)

  lazy val skeleton: Skeleton = new Skeleton(skeletonData)

  var isSliding: Boolean = false

  sm.addStateDef(new SSM.BaseStateDef("living"))
  // Timed states chain onward: dead1 moves to dead2 after 40 ticks, then to dead3 after 30 more,
  // and dead3 has no timer.
  sm.addStateDef(new TickTimedStateDef("dead1", new Tick(40), "dead2"))
  sm.addStateDef(new TickTimedStateDef("dead2", new Tick(30), "dead3"))
  sm.addStateDef(new SSM.BaseStateDef("dead3"))
  // The path from waiting runs through respawning to living, taking 30 + 20 = 50 ticks.
  sm.addStateDef(new TickTimedStateDef("waiting", new Tick(30), "respawning"))
  sm.addStateDef(new TickTimedStateDef("spawning", HeroC.SpawnTime, "living"))
  sm.addStateDef(new SSM.BaseStateDef("sleeping"))
  sm.addStateDef(new SSM.BaseStateDef("wakingUp"))
  sm.addStateDef(new SSM.BaseStateDef("hiding"))

  sm.addStateDef(new TickTimedStateDef("respawning", new Tick(20), "living"))

  sm.addStateDef(new TickTimedStateDef("leaving", new Tick(30), "afterLeave"))
  sm.addStateDef(new TickTimedStateDef("afterLeave", new Tick(30), "left"))
  sm.addStateDef(new SSM.BaseStateDef("left"))

  // A new hero starts in spawning and reaches living after SpawnTime, which is 30 ticks.
  sm.init("spawning")

  override def copyForSimulation(): HeroC = {
    // A fresh EntityRef keeps the copy from sharing the reference that spawnpoint.set mutates.
    val copy: HeroC = new HeroC(playerData, new EntityRef(this.spawnpoint.getEntityID), this.invincible)

    copy.sm.setFrom(this.sm)

    copy
  }

  /**
   * easingFactor is ignored and the values are copied outright. If other has no HeroC, nothing
   * changes.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[HeroC].foreach { o =>
      spawnpoint.set(o.spawnpoint.getEntityID)
      sm.setFrom(o.sm)
      invincible = o.invincible
    }
  }

  override def update(from: NetworkHeroData): Unit = {
    spawnpoint.set(from.spawnpointID)
    sm.setFrom(from.state)
    invincible = from.invincible
  }

  override def toNetworkData(): NetworkHeroData = NetworkHeroData(spawnpoint.getEntityID, sm.createData(), invincible)
}
object HeroC {
  /**
   * Because this is a def, each call returns a new Tick.
   */
  def SpawnTime: Tick = new Tick(30)
}

case class NetworkHeroData(spawnpointID: EntityID, state: SSM.StateData, invincible: Boolean) extends NetworkComponentData {
  def this(other: NetworkHeroData) =
    this(other.spawnpointID, other.state, other.invincible)

  def this() = this(new EntityID(-1), null, false)

  override type ND = NetworkHeroData
  override type PS = ClientNetworkHeroStrategy
  override protected def c: Class[NetworkHeroData] = classOf[NetworkHeroData]
}

class ClientNetworkHeroStrategy extends ClientNetworkStrategy[NetworkHeroData, HeroC] {
  override val executor = new IntermediateHeroExecutor

  override protected def hasSameData(tc: HeroC): Option[String] = {
    val data = getLatest.data

    // All three fields must match. A mismatch yields Some and a match yields None.
    val same = (tc.spawnpoint.getEntityID == data.spawnpointID
      && tc.sm.isCorrectData(data.state)
      && tc.invincible == data.invincible
      )

    if (!same) {
      Some("TODO")
    } else None
  }

  override def create(): ClientNetworkHeroStrategy = new ClientNetworkHeroStrategy
}

class IntermediateHeroExecutor extends SimpleIntermediateExecutor[NetworkHeroData] {
  override def createComponent(): Component = {
    // The component is built from the data last received by this executor.
    val hc = new HeroC(null, new EntityRef(data.data.spawnpointID), data.data.invincible)
    hc.sm.setFrom(data.data.state)
    hc
  }
}
