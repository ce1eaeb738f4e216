/*
 * Mine holding a fixture reference for hero detection, copied without its engine for simulation.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import systems.FixtureRef

class MineC(val heroSensor: FixtureRef) extends Component with Simulatable[MineC]{
  override def copyForSimulation(): MineC = new MineC(heroSensor.copyWithoutEngine())
}
