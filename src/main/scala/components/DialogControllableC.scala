/*
 * Carries dialog navigation requests (up, down, continue) and an enabled switch that starts off;
 * copyForSimulation copies all four values.
 */
package components

import components.traits.Simulatable
import ecs.Component

class DialogControllableC(var up: Boolean = false,
                          var down: Boolean = false,
                          var continue: Boolean = false) extends Component with Simulatable[DialogControllableC] {

  var enabled: Boolean = false

  override def copyForSimulation(): DialogControllableC = {
    val copy = new DialogControllableC(up, down, continue)
    copy.enabled = enabled
    copy
  }
}
