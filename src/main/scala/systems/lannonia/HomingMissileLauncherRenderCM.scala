/*
 * Components a missile launcher renderer reads, plus one decal per entity built from the
 * missileLauncher texture, given fixed blending and a 0.2 scale once at construction.
 */
package systems.lannonia

import components._
import components.identity.HomingMissileLauncherC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class HomingMissileLauncherRenderCM(val tc:TransformC,
                         val i: InterpolationTransformC,
                         val m: HomingMissileLauncherC) extends ComponentMap {
  val d = new MDecal(TM.load("entities", "missileLauncher"))
  d.get.setBlending(770, 771)
  d.get.setScale(0.2f)
}
