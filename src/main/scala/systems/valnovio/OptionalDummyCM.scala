package systems.valnovio

import components._
import ecs.OptionalCMP

/**
 * Holds the particle component as the optional part of DummyCM.
 */
class OptionalDummyCM(val pc: ParticleC) extends OptionalCMP()
