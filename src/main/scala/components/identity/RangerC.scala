/*
 * Ranger component holding a hero sensor, an optional weak point and an SSM lifecycle of appear,
 * alive, dying and dead.
 */
package components.identity

import ecs.Component
import utils.TickTimedStateDef
import zenrelia.StateMachine.SSM
import systems.dorririx.HeroSensor
import components.traits.Simulatable
import ecs.utils.ROEntityRef

class RangerC(val sensor: HeroSensor, val weakPoint: Option[ROEntityRef]) 
extends Component with Simulatable[RangerC] {
  val sm = new SSM
  // appear and dying are tick-timed definitions given 30 and 20, naming alive and dead as their
  // follow-on states.
  sm.addStateDef(new TickTimedStateDef("appear", 30, "alive"))
  sm.addStateDef(new SSM.BaseStateDef("alive"))
  sm.addStateDef(new TickTimedStateDef("dying", 20, "dead"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  // Every new RangerC, copies included, starts in appear until setFrom overwrites it.
  sm.init("appear")
  
  /**
   * The copy takes the sensor, the weak point and the state of sm.
   */
  def copyForSimulation(): RangerC = {
    val copy = new RangerC(
      sensor.copyWithoutEngine(), 
      weakPoint.map(_.copyWithoutEngine()))
    // Must run after construction, because the constructor has already put the copy's machine in
    // appear.
    copy.sm.setFrom(sm)
    copy
  }
}
