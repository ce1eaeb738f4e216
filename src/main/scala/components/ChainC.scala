/*
 * Holds chain vertices; simulation copies return this same instance rather than a new one.
 */
package components

import ecs.Component
import zenrelia.math.Vector2R
import components.traits._

class ChainC(
  val vertices : Array[Vector2R]
) extends Component with Simulatable[ChainC] {
  override def copyForSimulation(): ChainC = this

}
