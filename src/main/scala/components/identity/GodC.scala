/*
 * Marker component with no data, so simulation shares this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class GodC extends Component with Simulatable[GodC]{
  override def copyForSimulation(): GodC = this
}
