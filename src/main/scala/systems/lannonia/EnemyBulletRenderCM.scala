/*
 * Holds the components and decal for one enemy bullet: its transform, trail, active flag,
 * projectile data and interpolation state, as read by EnemyBulletRenderS.
 */
package systems.lannonia

import components.identity.EnemyBulletC
import components.{ActiveC, EnemyProjectileC, InterpolationTransformC, TrailC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{TM, MDecal}

class EnemyBulletRenderCM(val tc: TransformC,
                          val t: TrailC,
                          val a: ActiveC,
                          val sp: EnemyBulletC,
                          val c: EnemyProjectileC,
                          val i: InterpolationTransformC) extends ComponentMap {
  /**
   * One decal per bullet. Its scale and alpha are set per frame from the projectile's damage and
   * ttl.
   */
  val decal = new MDecal(TM.load("entities","enemyBullet"))
  decal.get.setBlending(770, 1)
}
