/*
 * Groups the components HomingMissileS needs for each missile, plus optional particles and the
 * name of the explosion effect.
 */
package systems.valnovio

import components.identity.HomingMissileC
import components.{ActiveC, EnemyC, TransformC}
import ecs._

class HomingMissileCM(val bc: HomingMissileC, val a: ActiveC, val ec: EnemyC, val tc: TransformC, val optional: HomingMissileOCM) extends ComponentMap {
  val particleName = "homingMissileExplode"
}
