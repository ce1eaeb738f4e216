/*
 * Steers sparrow enemies and makes them fire on each fixed step. The shooter is set up once when
 * the entity is added. Each update of a living sparrow refreshes its hero sensor and steps the
 * shooter. When a hero is sensed, the sparrow approaches, retreats or shoots according to squared
 * distance, and each bullet the shooter hands back is configured.
 */
package systems.valnovio

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.{ActiveC, EnemyProjectileC, TransformC}
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import entities.EntityCreator.Context
import zenrelia.math.MU

class SparrowS(val mm: MessageManager, context: Context) extends EntitySystem[SparrowCM, FixedTimeData]() {

  override def onAddEntity(e: Entity, cm: SparrowCM, td: FixedTimeData): Unit = {
    cm.ps.ps.setup(engine)
  }

  override def updateEntity(e: Entity, dt: FixedTimeData, cm: SparrowCM): Unit = {
    // Dead sparrows skip sensing, shooter stepping and movement.
    if (!cm.ec.alive) return
    val target = cm.sp.heroSensor.update(cm.tc)
    cm.ps.ps.step(cm.tc.position, target)
    target match {
      case None => //nothing
      case Some(hero) =>
        val heroPos = hero.comp[TransformC].position
        val dir = MU.angleBetween(cm.tc.position, heroPos)
        // Squared distance skips a square root, so the thresholds 250 and 70 mean about 15.8 and
        // 8.4 units.
        val dist2 = cm.tc.position.dst2(heroPos)
        // far away: move towards the hero; close: back off and shoot
        if (dist2 > 250f) {
          val forceX = MathUtils.cos(dir) * 3f
          val forceY = MathUtils.sin(dir) * 3f
          cm.tc.applyForceToCenter(forceX, forceY)
        } else {
          // From 70 to 250 no force is applied, and shooting covers the whole range up to 250: at
          // 50 the sparrow both retreats and shoots.
          if (dist2 < 70f) {
            val forceX = MathUtils.cos(dir) * 3f
            val forceY = MathUtils.sin(dir) * 3f
            cm.tc.applyForceToCenter(-forceX, -forceY)
          }
          // Inside the callback, dir is the shooter's angle, which shadows the angle to the hero.
          cm.ps.ps.tryToShoot { (bullet, dir, index) =>
            val bulletC = bullet().comp[EnemyProjectileC]
            val bulletTC = bullet().comp[TransformC]
            val aC = bullet().comp[ActiveC]
            //Activate entity
            aC.active = true
            //bullet parameters
            bulletC.damage = 1f
            bulletC.ttl = 180
            bulletC.initialPosition.set(cm.tc.position)
            // Speed 10 along dir, so dir = 0 gives a velocity of (10, 0).
            bulletTC.setLinearVelocity(new Vector2(MathUtils.cos(dir) * 10, MathUtils.sin(dir) * 10))
            bulletTC.setTransform(cm.tc.position, dir)
            val offset = new Vector2(-MathUtils.cos(dir) * 0.2f, -MathUtils.sin(dir) * 0.2f)
            if (context.isRealClient) {
              audio.SoundManager.playSound("sparrow/shoot", 1f, cm.tc.position)
            }
          }
        }
    }
  }
}
