/*
 * Holds a slinger's components plus the animation state and three decals that SlingerRenderS draws
 * each frame.
 */
package systems.lannonia

import components._
import components.identity.SlingerC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class SLCM(
            val tc: TransformC,
            val c: ChainC,
            val s: SlingerC,
            val hookable: HookableC,
            val aabb: VisualAABBC,
            val i: InterpolationTransformC) extends ComponentMap {
  /**
   * Only grows, three times faster while hooked, and drives every slinger animation.
   */
  var accumulator: Float = 0.0f
  var baseScale: Float = 1.0f

  /**
   * Each instance builds its own three decals and sets their blending once, here.
   */
  val glow = new MDecal(TM.load("glowHookPoint"))
  glow.get().setBlending(0x0302, 1)
  val circle = new MDecal(TM.load("whiteStrokeCircle"))
  circle.get().setBlending(0x0302, 1)
  val base = new MDecal(TM.load("hookPointBase"))
  base.get().setBlending(0x0302, 1)
}
