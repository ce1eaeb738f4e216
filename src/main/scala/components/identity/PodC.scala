/*
 * Component state for a pod: a shockwave sensor, an elapsed flying time, a birth tag and an
 * optional hit position.
 */
package components.identity

import ecs.Component
import systems.dorririx.MultiHeroSensor
import components.traits.Simulatable
import zenrelia.math.Vector2R

class PodC(val shockwaveSensor: MultiHeroSensor,
           var flyingTime: Long,
           val bt: PodBirthType) 
extends Component with Simulatable[PodC] {
  /**
   * Starts as None and is not passed to the copy, so a simulated pod begins with no hit position.
   */
  var hitPosition: Option[Vector2R] = None
  
  def copyForSimulation(): PodC = {
    new PodC(shockwaveSensor.copyWithoutEngine(), flyingTime, bt)
  }
}
