/*
 * Holds a hero sensor, an aim-flip flag and a single-state machine that starts idle.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import zenrelia.StateMachine.SSM
import zenrelia.StateMachine.SSM.BaseStateDef
import systems.dorririx.HeroSensor

class HellerC(val blowSensor: HeroSensor) extends Component with Simulatable[HellerC] {
  var flippedAim = false
  val sm = new SSM()
  sm.addStateDef(new BaseStateDef("idle"))
  sm.init("idle")

  override def copyForSimulation(): HellerC = {
    // The copy takes the sensor without engine and the machine state; flippedAim restarts false.
    val copy = new HellerC(blowSensor.copyWithoutEngine())
    copy.sm.setFrom(this.sm)
    copy
  }
}
