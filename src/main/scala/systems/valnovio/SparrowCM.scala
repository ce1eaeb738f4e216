/*
 * Bundles what SparrowS reads per sparrow: transform, hero-sensor holder, shooter, enemy state and
 * the optional part.
 */
package systems.valnovio

import components._
import components.identity.SparrowC
import ecs._

class SparrowCM(val tc: TransformC,
                val sp: SparrowC,
                val ps: ProjectileShooterC,
                val ec: EnemyC,
                val optional: OptionalSparrowCM) extends ComponentMap
