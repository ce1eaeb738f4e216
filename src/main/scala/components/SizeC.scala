package components

import components.traits.Simulatable
import ecs.Component
import zenrelia.math.Vector2R

/** Defines the size of a physics body in world coordinates, whereas the TransformC's scaling is unintuitive. */
class SizeC(
	val size: Vector2R) extends Component with Simulatable[SizeC] {
	/**
	 * size is never reassigned, so the simulation reuses this instance.
	 */
	def copyForSimulation() = this
}
