/*
 * Groups the pincer's transform, pincer, enemy and optional components for the pincer system.
 */
package systems.valnovio

import components.{TransformC, EnemyC}
import components.identity.PincerC
import ecs.ComponentMap

class PincerCM(
  val tc: TransformC,
  val sp: PincerC,
  val ec: EnemyC,
  val optional: OptionalPincerCM
) extends ComponentMap
