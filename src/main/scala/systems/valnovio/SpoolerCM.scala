/*
 * Groups the transform, projectile shooter, line-of-sight and spooler components that SpoolerS
 * reads for each spooler entity.
 */
package systems.valnovio

import components.identity.SpoolerC
import components.{LOSC, ProjectileShooterC, TransformC}
import ecs.ComponentMap

class SpoolerCM(val tc: TransformC, val ps:ProjectileShooterC, val los: LOSC, val sp: SpoolerC) extends ComponentMap{

}
