/*
 * Bundles transform, size, particle and forcer components for the forcer wind particles.
 */
package systems.zendetor

import components.identity.ForcerC
import components.{ParticleC, SizeC, TransformC}
import ecs.ComponentMap

class ForcerParticleCM(val tc:TransformC, val s:SizeC, val par:ParticleC,val f:ForcerC) extends ComponentMap
