/*
 * Bundles the components an enemy ball needs, plus its explosion particle name.
 */
package systems.valnovio

import components._
import components.identity._
import ecs._

class EnemyBallCM(val bc:EnemyProjectileC, val sp:EnemyBallC,
                  val a:ActiveC, val tc:TransformC, val optional:EnemyBallOCM) extends ComponentMap {

  val particleName = "enemyBallExplode"
}
