/*
 * Bundles transform, particle and coin components for the coin particle system.
 */
package systems.zendetor

import components.identity.CoinC
import components.{ParticleC, TransformC}
import ecs.ComponentMap

class CoinParticleCM(val tc:TransformC, val par:ParticleC, val c:CoinC) extends ComponentMap
