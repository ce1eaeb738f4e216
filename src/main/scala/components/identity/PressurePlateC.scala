/*
 * Pressure plate tag with no fields; its simulation copy is the same instance.
 */
package components.identity

import ecs.Component
import components.traits.Simulatable

class PressurePlateC extends Component with Simulatable[PressurePlateC] {
  def copyForSimulation(): PressurePlateC = this
}
