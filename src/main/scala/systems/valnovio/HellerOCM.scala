/*
 * Holds the optional particle component attached to entities HellerS processes.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class HellerOCM(val par: ParticleC) extends OptionalCMP
