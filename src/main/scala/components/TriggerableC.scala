package components

import components.traits.Simulatable
import ecs.Component

/** Something that once it is triggered "does something". */
class TriggerableC extends Component with Simulatable[TriggerableC] {
	/** Once triggered it stays triggered. */
	var isTriggered = false

	/**
	 * isTriggered is copied so a triggered state carries into the simulation.
	 */
	def copyForSimulation() = {
		val c = new TriggerableC
		c.isTriggered = isTriggered
		c
	}
}
