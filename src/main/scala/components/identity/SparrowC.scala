/*
 * Sparrow component wrapping one HeroSensor; its simulation copy carries only a copyWithoutEngine
 * of that sensor.
 */
package components.identity

import ecs.Component
import systems.dorririx.HeroSensor
import components.traits.Simulatable

class SparrowC(val heroSensor: HeroSensor) extends Component with Simulatable[SparrowC] {
  def copyForSimulation(): SparrowC = {
    val copy = new SparrowC(
      heroSensor.copyWithoutEngine())
      
    copy
  }
}
