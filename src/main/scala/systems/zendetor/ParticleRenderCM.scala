/*
 * Matches entities with a particle component so the particle renderer runs over them.
 */
package systems.zendetor

import components.ParticleC
import ecs.ComponentMap

class ParticleRenderCM(val par: ParticleC) extends ComponentMap
