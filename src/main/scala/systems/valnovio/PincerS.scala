/*
 * Drives pincer enemies each fixed tick from their transform, pincer and enemy components. When an
 * entity is added, its weak points, kill line and hook line are set up with the engine, and the
 * chase sensor is seeded with every hero's position. Each update first places the kill line, hook
 * line and weak points against the body. It then runs the outer state machine: "alive" animates
 * the skeleton and runs the inner idle, charging, chasing and recovering states; "dying" wobbles
 * the body; "dead" disables the enemy. Once all weak points are hit or dead, the pincer switches
 * to "dying".
 */
package systems.valnovio

import com.badlogic.gdx.math.MathUtils._
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.identity.{GroundC, HeroC, KillLineC}
import components.{AggressiveEnemyIndicatorSetting, DashTargetC, IdleEnemyIndicatorSetting, TransformC}
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import entities.EntityCreator.Context
import zenrelia.math.{MU, Vector2R}
import physics.Box2DUtils._
import systems.{FixtureUserData, TransformS}
import utils.SpineUtils

class PincerS(val mm: MessageManager, ts: TransformS)(implicit context: Context) extends EntitySystem[PincerCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: PincerCM, td: FixedTimeData): Unit = {
    cm.sp.weakPoints.foreach(_.setup(engine))
    cm.sp.killLine.setup(engine)
    cm.sp.hookLine.setup(engine)

    engine._getEntities.values
      .collect { case e if e.has[HeroC] => e }
      .foreach(e => cm.sp.heroChaseSensor.setPosition(e.comp[TransformC].position))
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: PincerCM): Unit = {
    val pos = cm.tc.position
    val angle = cm.tc.angle
    val kl = cm.sp.killLine()
    if (cm.sp.smAlive.isActive("dashing", "recovering")) {
      // While dashing or recovering, the kill line is steered by velocity toward a point 6 units
      // along the heading, rather than teleported, so it keeps colliding physically; for example,
      // a body at (10, 5) with angle 0 targets (16, 5).
      kl.comp[TransformC].setLinearVelocity(getNecessaryVelocity(new Vector2R(kl.comp[TransformC].position),
        new Vector2R(cm.tc.position.x + cos(angle) * 6, cm.tc.position.y + sin(angle) * 6), 120f))
      kl.comp[TransformC].setAngularVelocity(getNecessaryAngularVelocity(kl.comp[TransformC].angle, angle, 100f))
    } else {
      // In other states the kill line is set directly 4.5 units ahead; for example, a body at (0,
      // 0) with angle π/2 puts it at (0, 4.5).
      kl.comp[TransformC].setTransform(cm.tc.position.x + cos(angle) * (3.5f + 1), cm.tc.position.y + sin(angle) * (3.5f + 1), cm.tc.angle)
    }
    val hp = cm.sp.hookLine()
    hp.comp[TransformC].setPosition(cm.tc.position)
    // Weak point i follows the bone named "weakPoint" plus its index, so the list order must match
    // the skeleton's bone names.
    cm.sp.weakPoints.zipWithIndex.foreach { case (wp, i) =>
      SpineUtils.matchTransformToBone(
        wp().comp[TransformC],
        cm.sp.skeleton.findBone(s"weakPoint$i"),
        pos
      )
    }

    cm.sp.sm.update(1)
    cm.sp.sm.getActive match {
      case "alive" =>
        // The skeleton works in pixels while the physics body is in meters, so the position is
        // scaled by PixelPerMeter.
        cm.sp.skeleton.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter)
        cm.sp.state.update(Config.FixedDT)
        // radians to degrees
        cm.sp.skeleton.getRootBone.setRotation(angle * MathUtils.radiansToDegrees)
        cm.sp.state.apply(cm.sp.skeleton)
        cm.sp.skeleton.updateWorldTransform()

        // forall is true for an empty list, so a pincer with no weak points goes straight to
        // "dying".
        val allWeakPointsHit = cm.sp.weakPoints.forall(_().comp[DashTargetC].sm.isActive("hit", "dead"))
        if (allWeakPointsHit && !cm.sp.sm.isActive("dying", "dead")) {
          cm.sp.sm.setActive("dying")
        } else {
          // A hero counts as a target only while its machine is "living" and the raycast between
          // the sensor points returns a result; the raycast accepts the hero's fixture with index
          // 0 and passes hitting ground as the second flag.
          val targetChasePosition = cm.sp.heroChaseSensor.update(cm.tc, (target, p1, p2) => {
            target.comp[HeroC].sm.isActive("living") && ts
              .raycastProper(p1, p2, (f, e) => (e.has[HeroC] && f.getUserData.asInstanceOf[FixtureUserData].index == 0, e.has[GroundC]))
              .nonEmpty
          })

          cm.sp.smAlive.update(1)
          cm.sp.smAlive.getActive match {
            case "idle" =>
              cm.sp.state.set("idle", speed = 0.1f, loop = false, mix = 0.8f)
              kl.comp[KillLineC].active = false
              if (targetChasePosition.isDefined)
                cm.sp.smAlive.setActive("charging")

              cm.ec.indicatorSetting = if (targetChasePosition.isDefined) AggressiveEnemyIndicatorSetting else IdleEnemyIndicatorSetting
            case "charging" =>
              cm.sp.state.set("aggressive", speed = 3.0f, loop = false, mix = 0.2f)
              cm.ec.indicatorSetting = AggressiveEnemyIndicatorSetting
            case "chasing" =>
              targetChasePosition.foreach(position => {
                cm.sp.state.set("aggressive", speed = 3.0f, loop = false, mix = 0.2f)

                kl.comp[KillLineC].active = true

                val targetDir = MU.angleBetween(pos, position)
                val targetDiff = MU.getSignedAngleDist(angle, targetDir)

                // The clamp bounds the turn demand, and the two torques below add up to -3 ×
                // targetRot; for example, a 0.5 rad difference gives 4, so -12, while 3 rad clamps
                // to 19.5, giving -58.5.
                val targetRot = MathUtils.clamp(targetDiff * 8, -19.5f, 19.5f)
                cm.tc.applyAngularForce(-targetRot * 2)
                val turnRate = 1.0f
                cm.tc.applyAngularForce(-targetRot * turnRate)

                // Forward thrust of 30 is applied only once the heading is within 0.1 rad of the
                // target.
                if (Math.abs(targetDiff) < 0.1f) {
                  val fx = MathUtils.cos(angle) * 30
                  val fy = MathUtils.sin(angle) * 30
                  cm.tc.applyForceToCenter(fx, fy)
                }
              })

              if (targetChasePosition.isEmpty) // did sensor forget hero position?
                cm.sp.smAlive.setActive("recovering")

              cm.ec.indicatorSetting = AggressiveEnemyIndicatorSetting
            case "recovering" =>
              cm.sp.state.set("idle", speed = 0.1f, loop = false, mix = 0.8f)
              kl.comp[KillLineC].active = false
              // Clears the sensor's remembered target position.
              cm.sp.heroChaseSensor.forget()

              cm.ec.indicatorSetting = AggressiveEnemyIndicatorSetting
          }
        }
      case "dying" =>
        // The torque sign flips every three ticks (ticks 0–2 positive, 3–5 negative), with
        // magnitude 2 or 3, which makes the body shake.
        val af = if (dt.tick % 6 < 3) MathUtils.random(2, 3) else -MathUtils.random(2, 3)
        cm.tc.applyAngularImpulse(af)
        kl.comp[KillLineC].active = false

      case "dead" =>
        // Marks the enemy as not alive and keeps the kill line harmless.
        cm.ec.alive = false
        kl.comp[KillLineC].active = false
        cm.tc.activeQueue.add("PincerS", 1, false)
    }
  }
}
