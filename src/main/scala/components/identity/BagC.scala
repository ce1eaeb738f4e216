/*
 * Marks an entity as a bag linked to a weak point, carrying a state machine that starts in "alive"
 * and also knows a timed "recover" state.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.{ROEntityRef, Tick}
import zenrelia.StateMachine
import utils.TickTimedStateDef

class BagC(val weakPoint: ROEntityRef) extends Component with Simulatable[BagC] {
  val sm: StateMachine.SSM = new StateMachine.SSM()
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("alive"))
  sm.addStateDef(new TickTimedStateDef("recover", new Tick(30), "alive"))
  sm.init("alive")
  /**
   * The copy gets a weak point reference from copyWithoutEngine and takes over the current state
   * through setFrom.
   */
  override def copyForSimulation(): BagC = {
    val copy = new BagC(weakPoint.copyWithoutEngine())
    copy.sm.setFrom(sm)
    copy
  }
}
