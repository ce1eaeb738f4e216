/*
 * Map border side with an eased target x that starts at beginX, plus a list of hit positions and
 * their ticks; simulation shares this instance, hits included.
 */
package components.identity

import components.traits.Simulatable
import ecs.utils.Tick
import ecs.Component
import zenrelia.math.{EasingUtils, Vector2R}
import utils.DynamicFloatValue

class MapBorderC(val left: Boolean, beginX: Float) extends Component with Simulatable[MapBorderC]{
  val target = new DynamicFloatValue(beginX, EasingUtils.inOutQuad)

  var hits : List[(Vector2R, Tick)] = List()

  override def copyForSimulation(): MapBorderC = this
}
