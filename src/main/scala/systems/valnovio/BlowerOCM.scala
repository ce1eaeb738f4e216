/*
 * Holds optional particle data for blowers, plus a continuous effect container that is set later.
 */
package systems.valnovio

import components.{ParticleC, ParticleContainer}
import ecs._

class BlowerOCM(val par: ParticleC) extends OptionalCMP {

  var blowerCircleIn: ParticleContainer = _
}
