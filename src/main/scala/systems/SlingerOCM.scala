/*
 * Holds the slinger's optional particle component, which is null when the entity has none.
 */
package systems

import ecs.OptionalCMP
import components.ParticleC

class SlingerOCM(
  val par: ParticleC
) extends OptionalCMP {
}
