/*
 * Per-entity render state for sparrow enemies: the components that SparrowRenderS reads, plus its
 * facing angle and a decal drawn at 0.3 scale.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.identity.SparrowC
import components.rendering.VisualAABBC
import components.{EnemyC, InterpolationTransformC, ProjectileShooterC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class SparrowRenderCM(val i: InterpolationTransformC,
                      val tc: TransformC,
                      val sp: SparrowC,
                      val ps: ProjectileShooterC,
                      val ec: EnemyC,
                      val aabb: VisualAABBC) extends ComponentMap {

  var flipX = false
  /**
   * Facing angle in radians. It starts at a random value in [0, 2π) and SparrowRenderS eases it
   * every frame.
   */
  var dir: Float = MathUtils.random(0.0f, MathUtils.PI2)
  var accum: Float = MathUtils.random(0.0f, 10.0f)

  val d = new MDecal(TM.load("entities", "simpleChaser"))

d.get.setBlending(770, 771)
d.get.setScale(0.3f)

}
