/*
 * Bundles a sign's transform, sign and visual bounds components with the glow decal and fade
 * alpha.
 */
package systems.lannonia

import components.identity.SignC
import components.rendering.VisualAABBC
import components.TransformC
import ecs.ComponentMap
import zenrelia.assets.MDecal

class SignRenderCM(
                  val tc: TransformC,
                  val s: SignC,
                  val aabb: VisualAABBC
                  ) extends ComponentMap {
  /**
   * Null until SignRenderS.onAddEntity assigns it.
   */
  var glow: MDecal = _

  var alpha: Float = 0
}
