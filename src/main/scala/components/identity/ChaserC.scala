/*
 * Chaser component holding a hero position sensor, a hero sensor and a weak point, plus a state
 * machine. It starts "alive" and can go through "dying" to "dead".
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.{ROEntityRef, Tick}
import zenrelia.StateMachine
import systems.dorririx.{HeroPositionSensor, HeroSensor}
import utils.TickTimedStateDef

class ChaserC(val heroChaseSensor: HeroPositionSensor, val heroShootSensor: HeroSensor, val weakPoint: ROEntityRef) extends Component with Simulatable[ChaserC] {

  val sm: StateMachine.SSM = new StateMachine.SSM()

  sm.addStateDef(new StateMachine.SSM.BaseStateDef("alive"))
  // Timed with Tick(20), with "dead" as its follow-on state.
  sm.addStateDef(new TickTimedStateDef("dying", new Tick(20), "dead"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("dead"))

  sm.init("alive")

  /**
   * All three references go through copyWithoutEngine, then the state is taken over via setFrom.
   */
  override def copyForSimulation(): ChaserC = {
    val copy = new ChaserC(
      heroChaseSensor.copyWithoutEngine(),
      heroShootSensor.copyWithoutEngine(),
      weakPoint.copyWithoutEngine()
    )
    copy.sm.setFrom(sm)
    copy
  }
}
