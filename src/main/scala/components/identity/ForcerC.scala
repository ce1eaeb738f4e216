/*
 * Stores a force vector and its angle in radians; simulation reuses this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import zenrelia.math.Vector2R

class ForcerC(val force: Vector2R) extends Component with Simulatable[ForcerC]{
  val dir: Float = force.angleRad()

  override def copyForSimulation(): ForcerC = this
}
