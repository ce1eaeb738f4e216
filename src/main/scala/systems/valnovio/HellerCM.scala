/*
 * Bundles the transform, Heller and projectile-shooter components plus optional particles that
 * HellerS processes.
 */
package systems.valnovio

import components.identity.HellerC
import components.{ProjectileShooterC, TransformC}
import ecs.ComponentMap

class HellerCM(val tc: TransformC,
            val bc: HellerC,
            val ps: ProjectileShooterC,
            val optional: HellerOCM) extends ComponentMap {
}
