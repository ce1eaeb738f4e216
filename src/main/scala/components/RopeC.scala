/*
 * Rope colour and hook root; the simulation reuses this instance, sharing its mutable fields.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.traits.Simulatable
import ecs.Component
import team.ColorID

class RopeC(
	val colorID: ColorID) extends Component with Simulatable[RopeC] {
	val visualHookRoot = new Vector2()
	var activationTime = 0f

	def copyForSimulation() = this
}
