/*
 * Holds a ParticleC as the optional part of a sparrow's component map.
 */
package systems.valnovio

import components.ParticleC
import ecs._

class OptionalSparrowCM(val pc: ParticleC) extends OptionalCMP
