/*
 * Fixed radius; the simulation shares this same instance since nothing changes.
 */
package components

import components.traits.Simulatable
import ecs.Component

class RadiusC(
	val radius: Float) extends Component with Simulatable[RadiusC] {
	def copyForSimulation() = this
}
