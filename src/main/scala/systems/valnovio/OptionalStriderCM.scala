/*
 * Holds an optional particle component for a strider; StriderS skips footstep particles when it is
 * null.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class OptionalStriderCM (
  val pc: ParticleC
) extends OptionalCMP
