/*
 * Data-free ground marker; copyForSimulation returns the instance itself.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class GroundC extends Component with Simulatable[GroundC]{
  override def copyForSimulation(): GroundC = this
}
