package components

import components.traits.Simulatable
import ecs.Component

/** Flags an entity as immutable on the simulation level. */
class SimulationImmutableC extends Component with Simulatable[SimulationImmutableC] {
	/**
	 * Holds no state, so the simulation reuses this same instance.
	 */
	def copyForSimulation() = this
}
