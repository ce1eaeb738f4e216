/*
 * Collects a bouncer's interpolation, transform, enemy, bouncer, feeler, visibility and particle
 * components, with a skeleton that stays null until the render system's onAddEntity builds it.
 */
package systems.lannonia

import com.esotericsoftware.spine.Skeleton
import components._
import components.identity.BouncerC
import components.rendering.VisualAABBC
import ecs.ComponentMap

class BouncerRenderCM(val i: InterpolationTransformC,
                      val tc: TransformC,
                      val ec: EnemyC,
                      val sp: BouncerC,
                      val f: FeelerC,
                      val aabb: VisualAABBC,
                      val par: ParticleC,
                      ) extends ComponentMap {
  var skeleton: Skeleton = _
}
