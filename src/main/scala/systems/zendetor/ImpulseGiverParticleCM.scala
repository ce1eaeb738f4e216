/*
 * Bundles transform, particle and impulse giver components for wind particles.
 */
package systems.zendetor

import components.{ImpulseGiverC, ParticleC, TransformC}
import ecs.ComponentMap

class ImpulseGiverParticleCM(val tc:TransformC, val par:ParticleC, val ig:ImpulseGiverC) extends ComponentMap
