/*
 * Tracks a gatekeeper's weak-point references and an alive/dying/dead state machine that has no
 * timed states. A simulation copy gets engine-free weak-point references and the current
 * state-machine state.
 */
package components.identity

import components.traits.Simulatable
import ecs.utils.ROEntityRef
import ecs.Component
import zenrelia.StateMachine.SSM
import zenrelia.StateMachine.SSM.BaseStateDef

class GateKeeperC(val weakPoints: Seq[ROEntityRef]) extends Component with Simulatable[GateKeeperC] {
  val sm = new SSM()
  sm.addStateDef(new BaseStateDef("alive"))
  sm.addStateDef(new BaseStateDef("dying"))
  sm.addStateDef(new BaseStateDef("dead"))
  sm.init("alive")
  override def copyForSimulation(): GateKeeperC = {
    val copy = new GateKeeperC(weakPoints.map(_.copyWithoutEngine()))
    copy.sm.setFrom(sm)
    copy
  }
}
