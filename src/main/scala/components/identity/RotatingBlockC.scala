/*
 * Rotating block tag with no fields; its simulation copy returns itself.
 */
package components.identity

import ecs.Component
import components.traits.Simulatable

class RotatingBlockC extends Component with Simulatable[RotatingBlockC] {
  def copyForSimulation(): RotatingBlockC = this
}
