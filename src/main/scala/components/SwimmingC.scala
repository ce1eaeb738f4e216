/*
 * Swimming flag; the simulation gets its own copy, so its changes stay separate.
 */
package components

import components.traits.Simulatable
import ecs.Component

/** @param swimming is mutable */
class SwimmingC(
	var swimming: Boolean) extends Component with Simulatable[SwimmingC] {
	def copyForSimulation() = new SwimmingC(swimming)
}
