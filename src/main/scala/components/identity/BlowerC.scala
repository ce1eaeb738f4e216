/*
 * Blower component pairing a multi-hero sensor with a state machine that starts "idle" and also
 * knows "blow", "explode" and "charge".
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.Tick
import zenrelia.StateMachine
import systems.dorririx.MultiHeroSensor
import utils.TickTimedStateDef

class BlowerC(val blowSensor: MultiHeroSensor) extends Component with Simulatable[BlowerC]{
  val sm: StateMachine.SSM = new StateMachine.SSM()
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("idle"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("blow"))
  // "explode" is given Tick(1) and leads to "charge", which is given Tick(90) and leads to "idle".
  sm.addStateDef(new TickTimedStateDef("explode", new Tick(1), "charge"))
  sm.addStateDef(new TickTimedStateDef("charge", new Tick(90), "idle"))
  sm.init("idle")

  /**
   * The sensor is copied with copyWithoutEngine, and the state comes across through setFrom.
   */
  override def copyForSimulation(): BlowerC = {
    val copy = new BlowerC(blowSensor.copyWithoutEngine())
    copy.sm.setFrom(sm)
    copy
  }
}
