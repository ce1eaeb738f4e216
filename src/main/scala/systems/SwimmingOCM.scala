/*
 * Wraps the optional particle component; SwimmingS null-checks it before emitting effects.
 */
package systems

import components.ParticleC
import ecs.OptionalCMP

class SwimmingOCM(val par: ParticleC) extends OptionalCMP
