/*
 * Marker component with no data; simulation copies reuse the same instance.
 */
package components

import components.traits.Simulatable
import ecs.Component

class ImpulseReceiverC() extends Component with Simulatable[ImpulseReceiverC]  {

  override def copyForSimulation() = this
}
