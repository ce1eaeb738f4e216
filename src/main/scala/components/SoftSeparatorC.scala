package components

import components.traits.Simulatable
import ecs.Component
import systems.FixtureRef

/** Indicates a fixture that acts as a soft separator.
 *
 *  This means that if a body and the fixture's surface overlap, disregarding collisions, the body is separated in vertical direction.
 */
class SoftSeparatorC(
	val fixture: FixtureRef) extends Component with Simulatable[SoftSeparatorC] {
	def copyForSimulation() = {
		// The fixture reference is copied without its engine rather than shared with the copy.
		val copy = new SoftSeparatorC(fixture.copyWithoutEngine())
		copy
	}
}
