/*
 * Bundles the transform, shooter, sight, enemy and ranger components RangerS needs, plus optional
 * extras.
 */
package systems.valnovio

import components.identity.RangerC
import components.{EnemyC, LOSC, ProjectileShooterC, TransformC}
import ecs.ComponentMap

class RangerCM(
  val tc: TransformC,
  val ps: ProjectileShooterC,
  val los: LOSC,
  val ec: EnemyC,
  val sp: RangerC,
  val optional: RangerOCM
) extends ComponentMap
