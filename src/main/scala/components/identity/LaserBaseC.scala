/*
 * Laser base with a fixed angle spread; simulation shares this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class LaserBaseC(val angleSpread: Float) extends Component with Simulatable[LaserBaseC]{
  override def copyForSimulation(): LaserBaseC = this
}
