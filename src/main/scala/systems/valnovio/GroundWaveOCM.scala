/*
 * Holds the optional particle component GroundWaveS uses to spawn hit effects.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class GroundWaveOCM(val par: ParticleC) extends OptionalCMP
