/*
 * Keeps a heller's main decal, five charge decals and an eased rotation value. HellerRenderS sets
 * the rotation's target, advances it and reads it each frame.
 */
package systems.lannonia

import components.{InterpolationTransformC, TransformC}
import components.identity.HellerC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}
import zenrelia.math.EasingUtils
import utils.DynamicFloatValue

class HellerRenderCM(val tc: TransformC, val i: InterpolationTransformC, val m: HellerC) extends ComponentMap {

  val d = new MDecal(TM.load("entities","heller"))
  d.get.setScale(0.4f)

  val charges = new Array[MDecal](5)

  for (i <- charges.indices) {
    val d = new MDecal(TM.load("entities", "enemyBall"))
    d.get.setBlending(770, 1)
    charges(i) = d
  }

  /**
   * Starts at zero and moves between later targets along an in-out quadratic easing curve.
   */
  val rot = new DynamicFloatValue(0f, (from: Float, to: Float, progress: Float) => EasingUtils.inOutQuad(from, to , progress))
}
