/*
 * Holds a border point array; simulation copies return this same instance, sharing its points.
 */
package components

import ecs.Component
import zenrelia.math.Vector2R
import components.traits._

class BorderExtenderC(
  val points : Array[Vector2R]
) extends Component with Simulatable[BorderExtenderC] {
  /**
   * Wraps a single point in a one-element array.
   */
  def this(p : Vector2R) = this(Array(p))
  override def copyForSimulation(): BorderExtenderC = this
}
