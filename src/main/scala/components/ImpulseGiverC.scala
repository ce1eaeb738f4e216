/*
 * Fixed impulse source with a force, a direction in radians, a width and a visibility flag, with
 * its force vector worked out once.
 */
package components

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.traits.Simulatable
import ecs.Component

class ImpulseGiverC (
  val force: Float,
  val dir: Float, // in rad
  val width: Float,
  val isVisible: Boolean = true  )  extends Component with Simulatable[ImpulseGiverC]  {

  /**
   * For example, force 5 and dir 0 give (5, 0).
   */
  val forceVector = new Vector2(MathUtils.cos(dir)*force, MathUtils.sin(dir)*force)

  override def copyForSimulation() = this
}
