/*
 * Groups the transform, launcher identity and shooter components that HomingMissileLauncherS
 * reads, plus optional particles.
 */
package systems.valnovio

import components.identity.HomingMissileLauncherC
import components.{ProjectileShooterC, TransformC}
import ecs._

class HomingMissileLauncherCM(val tc: TransformC, val sp: HomingMissileLauncherC, val ps: ProjectileShooterC, val optional: OptionalHomingMissileLauncherCM) extends ComponentMap
