/*
 * Dash target data: fixed blocker, collision-threshold and combo flags, a mutable multiplicity, a
 * One or Two configuration, and a state machine with inactive, base, dead and a 15-tick hit state
 * that names base as its next state.
 */
package components

import components.traits.Simulatable
import ecs.Component
import ecs.utils.Tick
import utils.TickTimedStateDef

object DashTargetC {
  sealed abstract class DashTargetConfiguration
  case object Two extends DashTargetConfiguration
  case object One extends DashTargetConfiguration
}

class DashTargetC(
  val isBlocker: Boolean,
  val collisionThreshold: Float,
  val addsToCombo: Boolean,
  var multiplicity: Int,
  val config: DashTargetC.DashTargetConfiguration) extends Component with Simulatable[DashTargetC] {

  import zenrelia.StateMachine._

  val sm = new SSM()
  sm.addStateDef(new SSM.BaseStateDef("inactive"))
  sm.addStateDef(new SSM.BaseStateDef("base"))
  sm.addStateDef(new TickTimedStateDef("hit", new Tick(15), "base"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  sm.init("base")

  override def copyForSimulation() = {
    val copy = new DashTargetC(isBlocker, collisionThreshold, addsToCombo, multiplicity, config)

    // Without this the copy would stay in base, where its own constructor's init left it.
    copy.sm.setFrom(sm)

    copy
  }

}
