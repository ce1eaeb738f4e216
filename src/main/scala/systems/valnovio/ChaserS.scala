/*
 * Drives a chasing and shooting enemy on each fixed tick through a state machine with "alive",
 * "dying" and "dead" states. When an entity is added, the system sets up its weak point and
 * projectile shooter and moves the chase sensor onto a hero's position. While alive, the weak
 * point is held behind the body. Once that weak point is hit, the enemy switches to dying;
 * otherwise it fires along its heading and steers and thrusts towards a visible hero. Dying spins
 * the body back and forth, and dead marks the enemy as not alive.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.Fixture
import components.identity.{GroundC, HeroC}
import components.{ActiveC, AggressiveEnemyIndicatorSetting, DashTargetC, EnemyProjectileC, IdleEnemyIndicatorSetting, TransformC}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import entities.EntityCreator.Context
import zenrelia.math.MU
import systems.{FixtureUserData, TransformS}

class ChaserS(implicit val mm: MessageManager, ts: TransformS, context: Context) extends EntitySystem[ChaserCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: ChaserCM, td: FixedTimeData): Unit = {
    cm.sp.weakPoint.setup(engine)
    cm.ps.ps.setup(engine)

    // Each hero moves the sensor in turn, so with several heroes the last one iterated wins; with
    // none, the sensor keeps its position.
    engine._getEntities.values.collect{case e if e.has[HeroC] => e}.foreach{
      e =>
        cm.sp.heroChaseSensor.setPosition(e.comp[TransformC].position)
    }
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ChaserCM): Unit = {
    val pos = cm.tc.position

    // Advances the state machine one step before its active state is read below.
    cm.sp.sm.update(1)

    //entity behaviour
    cm.sp.sm.getActive match {
      case "alive" =>
        //update weakPoint
        val wp = cm.sp.weakPoint()
        // Places the weak point 2 units behind the centre along the heading, turned a quarter
        // turn. For example, a body at (10, 5) with angle 0 puts it at (8, 5) with angle -π/2.
        wp.comp[TransformC].setTransform(
          cm.tc.position.x - MathUtils.cos(cm.tc.angle) * 2,
          cm.tc.position.y - MathUtils.sin(cm.tc.angle) * 2,
          cm.tc.angle - MathUtils.PI / 2)

        //if weakpoint is dead -> die
        if (wp.comp[DashTargetC].sm.isActive("hit", "dead") && !cm.sp.sm.isActive("dying", "dead")) {
          // Switching to dying skips both shooting and chasing for the rest of this tick.
          cm.sp.sm.setActive("dying")
        } else {

          //find target, shoot and start chasing
          val targetShootEntity = cm.sp.heroShootSensor.update(cm.tc, {
            (target, from, to) =>
              val dir = MU.angleBetween(from, to)
              val dirDiff = MU.getSignedAngleDist(dir, cm.tc.angle)

              // A hero is a shooting target only if it lies within 0.5 radians of the heading, is
              // living, and raycastProper returns a hit using a callback that flags the hero's
              // index-0 fixture and any ground.
              Math.abs(dirDiff) < .5f && target.comp[HeroC].sm.isActive("living") && ts.raycastProper(from, to, {
                (f: Fixture, e: Entity) =>
                  (e.has[HeroC] && f.getUserData.asInstanceOf[FixtureUserData].index == 0, e.has[GroundC])
              }).nonEmpty
          })

          // The muzzle sits 2 units ahead of the centre, mirroring the weak point behind.
          val shootPos = new Vector2(pos.x + MathUtils.cos(cm.tc.angle) * 2,
            pos.y + MathUtils.sin(cm.tc.angle) * 2)

          //shoot target
          cm.ps.ps.step(shootPos, targetShootEntity)

          cm.ps.ps.tryToShoot {
            (bullet, dir, index) =>

              val bulletC = bullet().comp[EnemyProjectileC]
              val bulletTC = bullet().comp[TransformC]
              val aC = bullet().comp[ActiveC]

              aC.active = true
              bulletC.damage = 1
              bulletC.ttl = 3 * 60

              bulletC.initialPosition.set(shootPos)

              // Bullets travel along the body's heading, not towards the target, so aiming relies
              // on the 0.5-radian heading filter.
              val shootDir = cm.tc.angle
              bulletTC.setLinearVelocity(new Vector2(MathUtils.cos(shootDir) * 25, MathUtils.sin(shootDir) * 25))
              bulletTC.setTransform(shootPos, shootDir)

              // Recoil pushes the chaser back with an impulse of magnitude 2 for each bullet
              // fired.
              val impulse = new Vector2(MathUtils.cos(shootDir) * (-2f), MathUtils.sin(shootDir) * (-2f))
              cm.tc.applyLinearImpulse(impulse)

              //play sound only in realclient
              if (context.isRealClient) {
                SoundManager.playSound("sparrow/shoot", .2f, shootPos)
              }
          }

          // Chasing has no heading limit: a living hero in line of sight is enough.
          val targetChasePosition = cm.sp.heroChaseSensor.update(cm.tc, {
            (target, from, to) =>
              val dir = MU.angleBetween(from, to)
              val dirDiff = MU.getSignedAngleDist(dir, cm.tc.angle)

              target.comp[HeroC].sm.isActive("living") && ts.raycastProper(from, to, {
                (f: Fixture, e: Entity) =>
                  (e.has[HeroC] && f.getUserData.asInstanceOf[FixtureUserData].index == 0, e.has[GroundC])
              }).nonEmpty
          })

          //if target exists
          targetChasePosition.foreach {
            position =>

              val dist2 = position.dst2(cm.tc.position)
              val targetAngle = MU.angleBetween(pos, position)
              val angle = cm.tc.angle
              val targetDiff = MU.getSignedAngleDist(angle, targetAngle)
              // The turn command grows with the error and gets an extra ±1 offset; signum(0) gives
              // no torque when exactly aligned. For example, a diff of 0.5 gives (0.5 + 1) * 3 =
              // 4.5, while a diff of 2 gives 9, which is clamped to 8.5.
              val targetRot = MathUtils.clamp((targetDiff + math.signum(targetDiff) * 1) * 3f, -8.5f, 8.5f)

              val turnRate = 2f

              cm.tc.applyAngularForce(-targetRot * turnRate)

              //move towards target
              if (Math.abs(targetDiff) < 1f && dist2 > 100) {
                val f = 15f
                val fx = MathUtils.cos(angle) * f
                val fy = MathUtils.sin(angle) * f
                cm.tc.applyForceToCenter(fx, fy)
              }
          }
          cm.ec.indicatorSetting = if (targetChasePosition.isDefined) AggressiveEnemyIndicatorSetting else IdleEnemyIndicatorSetting


        }
      case "dying" =>
        //make enemy rotate fast
        val af = if (dt.tick % 6 < 3) MathUtils.random(20, 30) else -MathUtils.random(20, 30)
        cm.tc.applyAngularImpulse(af)

      case "dead" =>
        //dying animation is done. Remove entity
        cm.ec.alive = false
        // This runs on every tick the state stays "dead".
        cm.tc.activeQueue.add("ChaserS", 1, false)
    }
  }

}
