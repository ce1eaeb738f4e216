/*
 * Groups the transform, camera-follow, strider, enemy and optional components that StriderS reads
 * and writes for each strider entity.
 */
package systems.valnovio

import components.identity.StriderC
import components.{CameraFollowingC, EnemyC, TransformC}
import ecs.ComponentMap

class StriderCM (
  val tc: TransformC,
  val cf: CameraFollowingC,
  val sp: StriderC,
  val ec: EnemyC,
  val optional: OptionalStriderCM
) extends ComponentMap
