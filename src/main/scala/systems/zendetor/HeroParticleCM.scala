/*
 * Bundles hero, transform and particle components, remembering the hero's last state-machine
 * state.
 */
package systems.zendetor

import components.identity.HeroC
import components.{ParticleC, TransformC}
import ecs.ComponentMap

class HeroParticleCM(val tc:TransformC, val par:ParticleC, val h:HeroC) extends ComponentMap{
  /**
   * Starts as the active state at creation, so the first tick sees no transition.
   */
  var lastState:String = h.sm.getActive
}
