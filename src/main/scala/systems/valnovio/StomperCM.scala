/*
 * Groups the transform, projectile shooter and stomper components that StomperS reads.
 */
package systems.valnovio

import components.identity.StomperC
import components.{ProjectileShooterC, TransformC}
import ecs.ComponentMap

class StomperCM(val tc: TransformC, val ps:ProjectileShooterC, val sp: StomperC) extends ComponentMap
