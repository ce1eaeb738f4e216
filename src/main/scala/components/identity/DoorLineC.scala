/*
 * Tags an entity with a color ID; simulations reuse this same instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import team.ColorID

class DoorLineC(val colorID: ColorID) extends Component with Simulatable[DoorLineC] {
  override def copyForSimulation() = this
}
