/*
 * Holds the particle component that FloatyCM carries as its optional part.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class OptionalFloatyCM(val pc: ParticleC) extends OptionalCMP
