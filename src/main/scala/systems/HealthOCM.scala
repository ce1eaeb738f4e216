/*
 * Optional part of the health bundle, carrying a particle component.
 */
package systems

import components.ParticleC
import ecs._

class HealthOCM(val par: ParticleC) extends OptionalCMP
