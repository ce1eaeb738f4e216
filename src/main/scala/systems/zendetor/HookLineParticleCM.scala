/*
 * Bundles hook-line components and a flag remembering whether it was hooked last tick.
 */
package systems.zendetor

import components.identity.HookLineC
import components.{HookableC, ParticleC, TransformC}
import ecs.ComponentMap

class HookLineParticleCM(val tc:TransformC, val par:ParticleC,val h:HookableC, val c:HookLineC) extends ComponentMap{
  var isHooked = false;
}
