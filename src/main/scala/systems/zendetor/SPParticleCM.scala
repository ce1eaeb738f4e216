/*
 * Groups a spawnpoint's transform, particle and spawnpoint components for one system.
 */
package systems.zendetor

import components.identity.SpawnpointC
import components.{ParticleC, TransformC}
import ecs.ComponentMap

class SPParticleCM(val tc: TransformC,
                   val par: ParticleC,
                   val s:SpawnpointC) extends ComponentMap
