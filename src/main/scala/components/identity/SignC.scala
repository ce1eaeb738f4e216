/*
 * Sign text paired with a HeroSensor; not Simulatable, so it has no simulation copy.
 */
package components.identity

import ecs.Component
import systems.dorririx.HeroSensor

class SignC(
    val text: String,
    val sensor: HeroSensor
) extends Component
