/*
 * Holds an optional particle component with a container and emission value.
 */
package systems.lannonia

import components.{ParticleC, ParticleContainer}
import ecs.OptionalCMP

class GateKeeperRenderOCM(val par: ParticleC) extends OptionalCMP {
  var basePC: ParticleContainer = _
  var emission = 0f
}
