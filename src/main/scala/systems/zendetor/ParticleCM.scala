/*
 * Groups the particle component, transform and optional extras needed to update particle effects.
 */
package systems.zendetor

import components.{ParticleC, TransformC}
import ecs.ComponentMap

class ParticleCM(val par: ParticleC,
                 val tc: TransformC,
                 val optional: OParticleCM) extends ComponentMap
