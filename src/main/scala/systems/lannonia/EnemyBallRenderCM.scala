/*
 * Holds the components, the ball decal and the particle-container reference for one enemy ball, as
 * used by EnemyBallRenderS.
 */
package systems.lannonia

import components.identity.EnemyBallC
import components.{ActiveC, ParticleC, ParticleContainer, EnemyProjectileC, InterpolationTransformC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{TM, MDecal}

class EnemyBallRenderCM(val tc: TransformC,
                         val a: ActiveC,
                         val sp: EnemyBallC,
                         val par: ParticleC,
                         val c: EnemyProjectileC,
                         val i: InterpolationTransformC) extends ComponentMap {
  val decal = new MDecal(TM.load("entities","enemyBall"))
  decal.get.setBlending(770, 1)
  /**
   * Stays null until the render system attaches a particle container while ttl is positive. It is
   * set back to null once ttl runs out.
   */
  var pc: ParticleContainer = null
}
