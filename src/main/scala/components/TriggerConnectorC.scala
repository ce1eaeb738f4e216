package components

import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef

/** An entity that "activates" its "to" trigger once the "from" trigger is. */
class TriggerConnectorC(
	val from: ROEntityRef,
	val to: ROEntityRef) extends Component with Simulatable[TriggerConnectorC] {
	/* TODO: probably more like "isWatching" */
	var isActive = false
	/**
	 * Returns a copy, so the simulation does not change this component's isActive.
	 */
	def copyForSimulation() = {
		val c = new TriggerConnectorC(from.copyWithoutEngine(), to.copyWithoutEngine())
		c.isActive = isActive
		c
	}
}
