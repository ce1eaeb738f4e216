/*
 * Groups the transform, activity, floaty, enemy and optional particle components that FloatyS
 * reads for each entity.
 */
package systems.valnovio

import components.identity.FloatyC
import components.{ActiveC, EnemyC, TransformC}
import ecs.ComponentMap

class FloatyCM(val tc: TransformC,
               val ac: ActiveC,
               val sp: FloatyC,
               val ec: EnemyC,
               val optional: OptionalFloatyCM) extends ComponentMap
