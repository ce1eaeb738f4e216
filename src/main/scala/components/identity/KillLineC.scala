/*
 * Kill line with active and standalone flags; simulation copies keep both values.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class KillLineC(var active: Boolean, val standalone: Boolean) extends Component with Simulatable[KillLineC] {
  override def copyForSimulation(): KillLineC = new KillLineC(active, standalone)
}
