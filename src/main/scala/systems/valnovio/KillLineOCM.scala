/*
 * Optional particle component for KillLineCM; KillLineS checks par for null before using it.
 */
package systems.valnovio

import components.ParticleC
import ecs.OptionalCMP

class KillLineOCM(val par: ParticleC) extends OptionalCMP
