/*
 * Drives each spooler's aim point and firing once per fixed step. The aim point is stored in the
 * entity's local frame as targetPosLocal, and its world position is rebuilt each step. A sensor
 * and a raycast look for a visible hero, and the result switches the spooler state machine between
 * "inactive" and "active". The aim point then eases toward the hero's last seen position, or
 * toward a resting spot in front of the entity when no hero is remembered. Bullets are fired only
 * once the aim point lies close to a hero that is not already hit.
 */
package systems.valnovio

import com.badlogic.gdx.math.{Matrix3, Vector2}
import components.identity.HeroC
import components.TransformC
import config.Config
import ecs.{Entity, FixedTimeData}
import ecs.system._
import ecs.messaging._
import com.badlogic.gdx.math.MathUtils._
import zenrelia.math.MU
import systems.{FixtureUserData, TransformS}

class SpoolerS(implicit mm: MessageManager, ts: TransformS) extends EntitySystem[SpoolerCM, FixedTimeData] {

  /**
   * Scratch matrix shared by both transform builds in updateEntity. Each build resets it with
   * idt() before use.
   */
  private val tmp = new Matrix3

  override def onAddEntity(e: Entity, cm: SpoolerCM, dt: FixedTimeData) = {
    cm.ps.ps.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SpoolerCM) = {
    val pos = cm.tc.position
    val angle = cm.tc.angle
    val shootPos = new Vector2(pos.x + cos(angle) * 1f, pos.y + sin(angle) * 1f)

    // Saves last step's world aim point before it is overwritten below.
    cm.sp.prevTargetPosGlobal.set(cm.sp.targetPosGlobal)

    // Builds the world position of the local aim point: translate by the entity position, rotate
    // by its angle, then offset by targetPosLocal.
    tmp.idt()
    tmp.translate(pos)
    tmp.rotateRad(angle)
    tmp.translate(cm.sp.targetPosLocal)
    tmp.getTranslation(cm.sp.targetPosGlobal)

    // The raycast predicate returns a pair. The first element checks for a hero inside half the
    // field of view, not hit, on fixture index 0. The second element tests for ground.
    val target = cm.sp.sensor.update(cm.tc, (entity, from, to) => {
      ts.raycastProper(shootPos, to, { (f, e) =>
        val targetAngle = MU.angleBetween(shootPos, to)
        val angleDiff = MU.getSignedAngleDist(angle, targetAngle)
        (Math.abs(angleDiff) <= cm.los.fov / 2 && e.has[HeroC] && !e.comp[components.HittableC].isHit && f.getUserData.asInstanceOf[FixtureUserData].index == 0, e.has[components.identity.GroundC])
      }).nonEmpty
    })
    if (target.isDefined) {
      cm.sp.targetTargetPosGlobal = Some(new Vector2(target.get.comp[TransformC].position))
      cm.sp.sm.setActive("active")
    } else {
      cm.sp.sm.setActive("inactive")
    }

    // With no remembered hero position, the aim point drifts to a spot 10 units along the entity's
    // local y axis.
    val tp = cm.sp.targetTargetPosGlobal.getOrElse {
      tmp.idt()
      tmp.translate(pos)
      tmp.rotateRad(angle)
      tmp.translate(0, 10)
      val t = new Vector2()
      tmp.getTranslation(t)
      t
    }
    val dirGlobal = MU.angleBetween(cm.sp.targetPosGlobal, tp)
    // This is a squared distance, so the 0.1 threshold is about 0.32 world units.
    val dist = cm.sp.targetPosGlobal.dst2(tp)
    if (dist > .1f) {
      // Converts the direction to the entity frame, because the step is added to targetPosLocal.
      val dirLocal = MU.clampAngle(dirGlobal - angle)
      // Base speed is 16 while active and 2 otherwise, plus a tenth of the squared distance,
      // capped at 50. For example, 480 while inactive gives 2 + 48 = 50.
      val speed = Math.min(50f, (if (cm.sp.sm.isActive("active")) 16f else 2f) + dist / 10) * MU.mapRange(dist, 0f, 1f, .1f, 1f)
      val fx = cos(dirLocal) * speed * Config.FixedDT
      val fy = sin(dirLocal) * speed * Config.FixedDT

      cm.sp.targetPosLocal.add(fx, fy)
    }else{
      // Once the aim point arrives, it forgets the hero's position and falls back to the resting
      // spot.
      cm.sp.targetTargetPosGlobal = None
    }

    target.foreach { t =>
      val tp = t.comp[TransformC].position
      // Fires only when the aim point is within squared distance 2 of the hero.
      if (tp.dst2(cm.sp.targetPosGlobal) < 2 && !t.comp[components.HittableC].isHit) {
        cm.sp.sm.setActive("shooting")

        cm.ps.ps.step(shootPos, target)

        cm.ps.ps.tryToShoot { (bullet, dir, index) =>
          val bulletC = bullet().comp[components.EnemyProjectileC]
          val bulletTC = bullet().comp[components.TransformC]
          val aC = bullet().comp[components.ActiveC]

          aC.active = true
          bulletC.damage = 1f
          bulletC.ttl = 60
          bulletC.initialPosition.set(shootPos)
          bulletTC.setLinearVelocity(new Vector2(cos(dir) * 55f, sin(dir) * 55f))
          bulletTC.setTransform(shootPos, dir)
        }
      }
    }
  }
}

object SpoolerS {
  def SensorRadius = 90f
}
