/*
 * Dummy with a weak-point reference and an alive, dying, dead state machine; simulation copies get
 * their own state.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef
import zenrelia.StateMachine._
import utils.TickTimedStateDef

class DummyC(val weakPoint: ROEntityRef) extends Component with Simulatable[DummyC] {
  val sm: SSM = new SSM()
  sm.addStateDef(new SSM.BaseStateDef("alive"))
  // Dying is tick-timed for 20 ticks and then leads to dead.
  sm.addStateDef(new TickTimedStateDef("dying", 20L, "dead"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  sm.init("alive")

  override def copyForSimulation(): DummyC = {
    val copy = new DummyC(weakPoint.copyWithoutEngine())
    copy.sm.setFrom(sm)
    copy
  }
}
