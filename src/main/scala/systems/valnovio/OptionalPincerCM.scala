/*
 * Bundles the pincer's optional particle component for its component map.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class OptionalPincerCM(
  val pc: ParticleC
) extends OptionalCMP
