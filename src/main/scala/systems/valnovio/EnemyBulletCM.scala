/*
 * Bundles an enemy bullet's required components, its optional ones, and the name of its explosion
 * effect.
 */
package systems.valnovio

import components._
import components.identity.EnemyBulletC
import ecs.ComponentMap

class EnemyBulletCM(val bc: EnemyProjectileC, val sp: EnemyBulletC,
                    val a: ActiveC, val tc: TransformC, val optional: EnemyBulletOCM)
  extends ComponentMap {

  val particleName = "enemyBulletExplode"
}
