/*
 * Runs each floaty enemy's state machine once per fixed tick. While it is alive or dying, the
 * Spine skeleton is posed from the physics body, and the tentacle and hook-point transforms are
 * snapped to named bones. While alive, it turns and thrusts toward a living hero that the ray test
 * accepts, and it switches to dying once every tentacle has vanished or died. Dying deactivates
 * the entity, vanishes its remaining tentacles and shakes it, and dead marks the enemy as no
 * longer alive.
 */
package systems.valnovio

import com.badlogic.gdx.math._
import components._
import components.identity.{GroundC, HeroC, TentacleC}
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import zenrelia.math.MU
import systems.{FixtureUserData, TransformS}
import utils.SpineUtils

import scala.collection.JavaConversions._

class FloatyS(implicit mm: MessageManager, ts: TransformS) extends EntitySystem[FloatyCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: FloatyCM, td: FixedTimeData): Unit = {
    // The tentacle and hook-point references are bound to the engine here, because updateEntity
    // dereferences them with () on every tick.
    cm.sp.tentacles.foreach(_.setup(engine))
    cm.sp.hookPoint.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: FloatyCM): Unit = {
    val pos = cm.tc.position

    cm.sp.sm.update(1)

    cm.sp.sm.getActive match {
      case "alive" | "dying" =>
        // Physics positions are in meters, so they are scaled by Config.PixelPerMeter into the
        // skeleton's pixel space.
        cm.sp.skeleton.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter)
        cm.sp.state.update(Config.FixedDT)
        cm.sp.skeleton.getRootBone.setRotation(cm.tc.angle * MathUtils.radiansToDegrees)
        cm.sp.state.apply(cm.sp.skeleton)
        // World transforms must be refreshed before the bone lookups below read them, or the
        // tentacles would follow the previous tick's pose.
        cm.sp.skeleton.updateWorldTransform()

        // Tentacle i follows the bone named "tentacle<i>", so the order of the list has to match
        // the skeleton's bone names.
        cm.sp.tentacles.zipWithIndex.foreach { case (x, index) => SpineUtils.matchTransformToBone(x().comp[TransformC], cm.sp.skeleton.findBone(s"tentacle$index"), pos) }
        SpineUtils.matchPositionToBone(cm.sp.hookPoint().comp[TransformC], cm.sp.skeleton.findBone("hookPoint"), pos)

        if (cm.sp.sm.getActive.equals("alive")) {
          // The indicator falls back to idle every tick and becomes aggressive only on a tick when
          // a target is found.
          cm.ec.indicatorSetting = IdleEnemyIndicatorSetting

          cm.sp.heroChaseSensor.update(cm.tc, { (target: Entity, from: Vector2, to: Vector2) =>
            // A target counts only if its hero state is "living" and the raycast yields at least
            // one hit. The callback's pair of flags marks hero fixtures with index 0 and ground
            // fixtures.
            target.comp[HeroC].sm.isActive("living") && ts.raycastProper(from, to, { (f, e) =>
              (e.has[HeroC] && f.getUserData.asInstanceOf[FixtureUserData].index == 0, e.has[GroundC])
            }).nonEmpty
          }).foreach { target =>
            val targetAngle = MU.angleBetween(pos, target)

            val angle = cm.tc.angle

            val targetDiff = MU.getSignedAngleDist(angle, targetAngle)
            val targetDiffClamped = MathUtils.clamp(Math.abs(targetDiff), 0.5f, 1.0f) * Math.signum(targetDiff)
            // This rises from 0 to 236 over each 60 ticks. At tick 75 it is 15 × 4 = 60, so an
            // angle difference of 0.3 is raised to 0.5, which gives 30.
            val turnRate = ((dt.tick % 60) * 4.0).toFloat
            val targetRot = MathUtils.clamp(targetDiffClamped * turnRate, -563.5f, 563.5f)

            cm.tc.applyAngularForce(-targetRot)

            if (Math.abs(targetDiff) < 1.0f) {
              val f = 10.0f
              val fx = MathUtils.cos(angle) * f
              val fy = MathUtils.sin(angle) * f
              cm.tc.applyForceToCenter(fx, fy)
            }

            cm.ec.indicatorSetting = AggressiveEnemyIndicatorSetting
          }

          // This is true when every tentacle is in vanish or dead, and also when there are no
          // tentacles.
          val hasDied = !cm.sp.tentacles.exists(!_().comp[TentacleC].sm.isActive("vanish", "dead"))

          if (hasDied) {
            cm.sp.sm.setActive("dying")
          }
        } else {
          cm.ac.active = false

          cm.sp.tentacles.foreach { tentacle =>
            if (!tentacle().comp[TentacleC].sm.isActive("vanish", "dead")) {
              tentacle().comp[TentacleC].sm.setActive("vanish")
            }
          }

          // The impulse flips sign every three ticks: ticks 0–2 push by +20..30 and ticks 3–5 push
          // by −20..30, which makes the body shake.
          val af = if (dt.tick % 6 < 3) MathUtils.random(20, 30) else -MathUtils.random(20, 30)
          cm.tc.applyAngularImpulse(af)
        }

      case "dead" =>
        cm.ac.active = false
        cm.ec.alive = false
        // The dead entity is queued on its transform under this system's name.
        cm.tc.activeQueue.add("FloatyS", 1, false)
    }
  }
}
