/*
 * Holds a missile launcher's hero sensor; simulation copies take the sensor through
 * copyWithoutEngine.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import systems.dorririx.HeroSensor

class HomingMissileLauncherC(val heroSensor: HeroSensor) extends Component with Simulatable[HomingMissileLauncherC]{
  override def copyForSimulation(): HomingMissileLauncherC = new HomingMissileLauncherC(heroSensor.copyWithoutEngine())
}
