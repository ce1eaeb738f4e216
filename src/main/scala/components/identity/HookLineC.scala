/*
 * Data-free hook line marker; simulation shares the instance itself.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class HookLineC extends Component with Simulatable[HookLineC]{
  override def copyForSimulation(): HookLineC = this
}
