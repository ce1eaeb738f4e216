/*
 * Holds a hook point's components and its per-entity draw state: four decals loaded once per
 * instance, plus a pulse clock and a fade factor that HookLineRenderS advances each frame.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.{HookableC, InterpolationTransformC, TransformC}
import components.identity.HookLineC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class HCM(val tc: TransformC, val kl: HookLineC, 
		       val i: InterpolationTransformC,
                       val h: HookableC,
		       val aabb: VisualAABBC)
    extends ComponentMap {

  /**
   * The clock starts at a random point in [0, 1), so separate hook points do not pulse in step.
   */
  var accumulator = MathUtils.random()
  var baseScale = 1f

  val glow = new MDecal(TM.load("glowHookPoint"))
  glow.get.setBlending(770, 1)

  val circle = new MDecal(TM.load("whiteStrokeCircle"))
  circle.get.setBlending(770, 1)

  val base = new MDecal(TM.load("hookPointBase"))
  base.get.setBlending(770, 1)

  val glitchMask = new MDecal(TM.load("entities", "heroSurfaceIndicator"))
  glitchMask.get.setBlending(0, 769)
}
