/*
 * Groups the seven components a render system reads for one giant entity, including its feeler,
 * bounding box and particles, plus a render skeleton set later.
 */
package systems.lannonia

import com.esotericsoftware.spine
import components._
import components.identity.GiantC
import components.rendering.VisualAABBC
import ecs.ComponentMap

class GiantRenderCM(val i: InterpolationTransformC,
                    val tc: TransformC,
                    val ec: EnemyC,
                    val sp: GiantC,
                    val f: FeelerC,
                    val aabb: VisualAABBC,
                    val par: ParticleC)
  extends ComponentMap {

  /**
   * Null until GiantRenderS.onAddEntity builds it.
   */
  var skeleton : spine.Skeleton = _

  type Components = (InterpolationTransformC with TransformC with EnemyC with GiantC with FeelerC with VisualAABBC with ParticleC)

}
