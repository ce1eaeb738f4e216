/*
 * Laser state is held in a tick-timed state machine, along with a swing direction and a ground hit
 * position. Only the state data and the swing flag travel over the network as NetworkLaserData.
 * The client strategy compares a predicted component against the latest received data and can
 * repair the swing flag in place and in stored snapshots. The intermediate executor builds a fresh
 * LaserC from received data.
 */
package components.identity

import com.badlogic.gdx.math.Vector2
import components.networking.{ClientNetworkStrategy, PredictionDataWrapper, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import config.Config
import ecs._
import ecs.utils.{ROEntityRef, Tick}
import zenrelia.StateMachine._
import network.NetworkComponentData
import simulation.SnapshotManagerS
import _root_.utils.TickTimedStateDef

class LaserC(val base: ROEntityRef, val standalone: Boolean) extends Component with Simulatable[LaserC] with Networkable[NetworkLaserData] {

  // Physics partial state
  var movingWhileShooting: Boolean = false

  val sm: SSM = new SSM()
  sm.addStateDef(new SSM.BaseStateDef("idle"))
  sm.addStateDef(new SSM.BaseStateDef("sleeping"))
  // With, say, 60 logical ticks per second, charging lasts 30 ticks, shooting 120 and cooling 60
  // before the laser returns to idle.
  sm.addStateDef(new TickTimedStateDef("wakingUp", 40L, "idle"))
  sm.addStateDef(new TickTimedStateDef("charging", Config.NumLogicalTicksPerSecond / 2, "shooting"))
  sm.addStateDef(new TickTimedStateDef("shooting", Config.NumLogicalTicksPerSecond * 2, "cooling"))
  sm.addStateDef(new TickTimedStateDef("cooling", Config.NumLogicalTicksPerSecond, "idle"))
  sm.init("idle")

  var swingCCW = true

  /**
   * This field is not part of the network data, so it is carried only by correctTowards and
   * copyForSimulation.
   */
  val groundHitPosition: Vector2 = new Vector2()

  override def update(from: NetworkLaserData): Unit = {
    sm.setFrom(from.state)
    this.swingCCW = from.swingCCW
  }

  override def toNetworkData(): NetworkLaserData = {
    NetworkLaserData(sm.createData(), swingCCW)
  }

  /**
   * The state and the swing flag are copied outright, and no easing is applied to them; nothing
   * changes if the other entity has no LaserC.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[LaserC].foreach { o =>
      sm.setFrom(o.sm)
      this.swingCCW = o.swingCCW

      groundHitPosition.set(o.groundHitPosition)
    }
  }

  override def copyForSimulation(): LaserC = {
    val copy = new LaserC(base.copyWithoutEngine(), standalone)
    copy.swingCCW = swingCCW
    copy.sm.setFrom(sm)
    copy.groundHitPosition.set(groundHitPosition)
    copy
  }
}

case class NetworkLaserData(state: SSM.StateData, swingCCW: Boolean) extends NetworkComponentData {
  def this(other: NetworkLaserData) = this(other.state, other.swingCCW)
  def this() = this(null, false)

  type ND = NetworkLaserData
  type PS = ClientNetworkLaserStrategy
  override protected def c = classOf[NetworkLaserData]
}

class ClientNetworkLaserStrategy extends ClientNetworkStrategy[NetworkLaserData, LaserC] {

  override protected def hasSameData(tc: LaserC): Option[String] = {
    val data = getLatest.data
    val same = tc.sm.isCorrectData(data.state) && tc.swingCCW == data.swingCCW
    if (same)
      None
    else
      Some("TODO")
  }

  /**
   * Only a swing mismatch is repaired, both in the update component and in the snapshots from
   * fromTick. A state machine mismatch is left as it is and makes the result false.
   */
  override def localReconciliation(cec: LaserC, uec: LaserC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    val data = getLatest.data

    var sd = cec.swingCCW == data.swingCCW
    val smd = cec.sm.isCorrectData(data.state)

    // fix update component
    if (!sd) {
      uec.swingCCW = data.swingCCW
      updateSnapshots(entityID, fromTick, sm, (tc: LaserC) => {tc.swingCCW = data.swingCCW})
      sd = true
    }

    sd && smd
  }

  override val executor: IntermediateLaserExecutor = new IntermediateLaserExecutor

  def create(): ClientNetworkLaserStrategy = new ClientNetworkLaserStrategy()
}

class IntermediateLaserExecutor() extends SimpleIntermediateExecutor[NetworkLaserData] {

  override def createComponent(): Component = {
    val c = new LaserC(null, false)
    c.sm.setFrom(data.data.state)
    c.swingCCW = data.data.swingCCW
    c
  }
}
