/*
 * Groups the five components a render system reads for one floaty entity, plus a render skeleton
 * set later.
 */
package systems.lannonia

import com.esotericsoftware.spine
import components._
import components.identity.FloatyC
import ecs.ComponentMap

class FloatyRenderCM(val i: InterpolationTransformC,
                     val tc: TransformC,
                     val ec: EnemyC,
                     val sp: FloatyC,
                     val par: ParticleC) extends ComponentMap {

  /**
   * Null until FloatyRenderS.onAddEntity builds it.
   */
  var skeleton : spine.Skeleton = _

  type Components = (InterpolationTransformC with TransformC with EnemyC with FloatyC with ParticleC)
}
