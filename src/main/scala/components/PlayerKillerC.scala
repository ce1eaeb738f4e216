/*
 * Marks the fixture indices that kill players. The simulation copy shares the immutable index set
 * but gets its own activity flag.
 */
package components

import components.traits.Simulatable
import ecs.Component

class PlayerKillerC(
	// TODO: reference would suffice
	val fixtureIndices: Set[Int],
	var isActive: Boolean) extends Component with Simulatable[PlayerKillerC] {
	def copyForSimulation() = new PlayerKillerC(fixtureIndices, isActive)
}
