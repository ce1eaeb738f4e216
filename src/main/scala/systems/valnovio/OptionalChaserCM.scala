package systems.valnovio

import components._
import ecs.OptionalCMP

/**
 * Holds the particle component as the optional part of ChaserCM.
 */
class OptionalChaserCM(val pc: ParticleC) extends OptionalCMP()
