/*
 * Goal watched by a persistent hero sensor, with a reached flag and tick fields.
 */
package components.identity

import components.traits.Simulatable
import ecs.utils.Tick
import ecs.Component
import systems.dorririx.PersistentHeroSensor

class GoalC(val heroSensor: PersistentHeroSensor) extends Component with Simulatable[GoalC]{
  var isReached = false
  var reachedTime = 0: Tick
  var finishTime = 0: Tick

  override def copyForSimulation(): GoalC = {
    val copy = new GoalC(heroSensor.copyWithoutEngine())
    // Only finishTime carries over; isReached and reachedTime restart at false and 0.
    copy.finishTime = finishTime
    copy
  }
}
