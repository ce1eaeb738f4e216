/*
 * Groups the components a pincer enemy is drawn from, plus its own Skeleton, which is created when
 * the entity is added.
 */
package systems.lannonia

import com.esotericsoftware.spine.Skeleton
import components.identity.PincerC
import components.{TransformC, _}
import ecs.ComponentMap

class PincerRenderCM(val i: InterpolationTransformC, val tc: TransformC,
                     val ec: EnemyC,
                     val sp: PincerC, val par: ParticleC) extends ComponentMap {
    var skeleton: Skeleton = _
}
