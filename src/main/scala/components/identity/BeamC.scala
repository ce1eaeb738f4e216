/*
 * Beam component whose only data is a state machine that starts in "base" and can go to
 * "charging", then "vanished".
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.Tick
import zenrelia.StateMachine
import utils.TickTimedStateDef

class BeamC() extends Component with Simulatable[BeamC]{

  val sm: StateMachine.SSM = new StateMachine.SSM()

  sm.addStateDef(new StateMachine.SSM.BaseStateDef("base"))
  // A timed state built with Tick(38) and "vanished" as its follow-on state; "vanished" is plain.
  sm.addStateDef(new TickTimedStateDef("charging", new Tick(38), "vanished"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("vanished"))
  sm.init("base")

  /**
   * The fresh copy starts in "base", so setFrom must run to carry over the current state.
   */
  override def copyForSimulation(): BeamC = {
    val copy = new BeamC()
    copy.sm.setFrom(sm)
    copy
  }
}
