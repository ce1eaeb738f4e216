/*
 * A component with no fields, so copyForSimulation returns this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class WeightRopeC extends Component with Simulatable[WeightRopeC] {
  override def copyForSimulation(): WeightRopeC = this
}
