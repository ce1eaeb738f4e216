/*
 * Optional components for the dash system; the system checks par for null before spawning
 * particles.
 */
package systems

import components._
import ecs.OptionalCMP

class DashControlOCM(val par: ParticleC) extends OptionalCMP
