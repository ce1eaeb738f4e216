/*
 * Tag component with no fields, so simulation reuses the same instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class BlockerC() extends Component with Simulatable[BlockerC]{
  override def copyForSimulation(): BlockerC = this
}
