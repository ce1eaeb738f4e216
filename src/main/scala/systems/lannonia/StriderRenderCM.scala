/*
 * Groups the components a strider render needs, plus a Spine skeleton filled in per entity.
 */
package systems.lannonia

import com.esotericsoftware.spine.Skeleton
import components._
import components.identity._
import ecs.ComponentMap

class StriderRenderCM(val i: InterpolationTransformC, val tc: TransformC, val ec : EnemyC, val sp : StriderC, val par : ParticleC) extends ComponentMap {
  var skeleton : Skeleton = _
}
