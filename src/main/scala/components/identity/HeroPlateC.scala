/*
 * Plate tied to a team color with a trigger flag; copies carry both values.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import team.ColorID

class HeroPlateC(val color: ColorID, var isTriggered: Boolean = false) extends Component with Simulatable[HeroPlateC] {
  override def copyForSimulation(): HeroPlateC = new HeroPlateC(color, isTriggered)
}
