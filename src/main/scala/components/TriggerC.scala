package components

import components.traits.Simulatable
import ecs.Component

/** Marks an entity that can trigger others. */
class TriggerC() extends Component with Simulatable[TriggerC] {
	var isTriggering = false

	/**
	 * Copies isTriggering so the simulation starts from the current state.
	 */
	def copyForSimulation() = {
		val c = new TriggerC
		c.isTriggering = isTriggering
		c
	}
}
