/*
 * Runs the hero's dash once per fixed tick. While the hero is living and not dashing, it picks an
 * auto-aim target from the sensor by angle, distance and orientation. A shoot press starts a timed
 * dash toward that target. Each dash tick sets the velocity and steers the hero sideways onto the
 * target's axis. It then resolves contacts with dash targets: blockers bounce the hero away, and
 * other targets keep the dash going. The timer in DashC and wasDashing carry the state between
 * ticks, and when a dash ends unblocked the hero gets a slower exit velocity.
 */
package systems

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.DashTargetC.{DashTargetConfiguration, One, Two}
import components._
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import ecs.{Entity, FixedTimeData}
import entities.EntityCreator
import zenrelia.math.{MU, Vector2R}
import player.ComboSystem
import _root_.rendering.PostprocessRenderTarget.BoostRGBSeparationM
import systems.lannonia.SliceRenderS.AddSliceM

object DashControlS {
  /**
   * Radians, compared with the absolute angle between the shoot direction and the direction to a
   * candidate target.
   */
  def AutoAimAngleThreshold = 1.6f

  def AutoAimDistThreshold = DashDist

  /**
   * Radians, compared with the absolute angle between a direction and the target's normal (its
   * angle plus π/2).
   */
  def HitAngleThreshold = 0.9f

  def DashExitVelocity = 26

  def DashVelocity = 60f

  /**
   * Counted in fixed ticks; a dash starts with the timer at DashTime + 1, so it lasts 9 ticks.
   */
  def DashTime: Long = 8

  /**
   * Distance covered in DashTime − 1 ticks at DashVelocity; also the auto-aim radius.
   */
  def DashDist = DashVelocity * (DashTime - 1f) * Config.FixedDT
}

class DashControlS(val mm: MessageManager, val ec: EntityCreator, val physicsS: TransformS, val cs: ComboSystem)
  extends EntitySystem[DashControlCM, FixedTimeData] {

  override def onAddEntity(entity: Entity, cm: DashControlCM, td: FixedTimeData): Unit = {
    cm.dc.aimTarget.setup(engine)
  }

  /**
   * With config One, only a direction near the normal passes. With Two, the opposite direction
   * also passes. Example: target angle 0 gives normal π/2, so a dash at −π/2 is about π away; One
   * rejects it and Two accepts it, since π > π − 0.9.
   */
  private def isProperAngledHit(dashDir: Float, targetAngle: Float, config: DashTargetConfiguration): Boolean = {
    val dirFactor = Math.abs(MU.getSignedAngleDist(dashDir, targetAngle + MathUtils.PI / 2))
    config match {
      case One => dirFactor < DashControlS.HitAngleThreshold
      case Two => dirFactor < DashControlS.HitAngleThreshold || dirFactor > MathUtils.PI - DashControlS.HitAngleThreshold
    }
  }

  /**
   * Mirrors the unit move vector about the contact normal as m − 2(m·n)n. The hit passes only if
   * the mirrored direction turns more than 0.3π away from the dash, and collisionFactor beats the
   * target's threshold. collisionFactor is 1 when the collision point lies straight ahead and
   * falls to 0 when it lies behind. With no collision point it is 0, so the hit fails.
   */
  private def isProperReflectableHit(cm: DashControlCM, contact: ContactPart): Option[Vector2] = {
    val hitNormal = contact.normal
    val moveVector = new Vector2(MathUtils.cos(cm.dc.dashDir), MathUtils.sin(cm.dc.dashDir))
    val dot = moveVector.dot(hitNormal)
    val reflectionVector = new Vector2(moveVector.x - 2 * dot * hitNormal.x, moveVector.y - 2 * dot * hitNormal.y).nor()
    val collisionThreshold = contact.eOther().comp[DashTargetC].collisionThreshold
    val hitPos = contact.collisionPoint
    val hitDir = hitPos.fold(Option.empty[Float])(x => Some(MU.angleBetween(cm.tc.position, x)))
    val rDir = reflectionVector.angleRad()
    val reflectionFactor = Math.abs(MU.getSignedAngleDist(rDir, cm.dc.dashDir)) / MathUtils.PI
    val collisionFactor = hitDir.fold(0f)(hd => {
      1f - (Math.abs(MU.getSignedAngleDist(hd, cm.dc.dashDir)) / MathUtils.PI)
    })
    // raise the vertical component of the reflection to at least 0.5
    if (reflectionVector.y < 0.5f) {
      reflectionVector.y += (0.5f - reflectionVector.y) * 1f
    }
    // The vertical lift comes after both factors are measured, so it changes only the returned
    // vector. That vector may no longer be unit length; for example, y of 0.1 becomes 0.5.
    if (reflectionFactor > 0.3f && collisionFactor > collisionThreshold) Some(reflectionVector) else None
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DashControlCM): Unit = {
    cm.h.invincible = false

    if (cm.h.sm.isActive("living")) {
      if (!cm.dc.isDashing) {
        // The sensor is refreshed only when not dashing, so the target stays locked for the whole
        // dash.
        cm.dc.potentialTargets = cm.dc.sensor.update(cm.tc).toList
        if (cm.dc.potentialTargets.nonEmpty) {
          val ttt = cm.dc.potentialTargets.map(t => {
            val dir = MU.angleBetween(cm.tc.position, t.comp[TransformC].position)
            val dirDiff = Math.abs(MU.getSignedAngleDist(cm.c.shootDir, dir))
            val dist2 = cm.tc.position.dst2(t.comp[TransformC].position)
            val targetAngle = t.comp[TransformC].angle
            (t, dirDiff, dir, dist2, targetAngle, t.comp[DashTargetC].config)
          }).filter(t => {
            // Compares squared distances to avoid a square root; sorting by angle difference puts
            // the target nearest the shoot direction first.
            t._2 < DashControlS.AutoAimAngleThreshold && t._4 < DashControlS.AutoAimDistThreshold * DashControlS.AutoAimDistThreshold &&
            isProperAngledHit(t._3, t._5, t._6)
          }).sortBy(_._2)

          val to = ttt.headOption
          if (to.isDefined) {
            val t = to.get
            // dash along the target's normal that points away from the hero
            val at = if (Math.abs(MU.getSignedAngleDist(t._3, t._5 + MathUtils.PI / 2)) > MathUtils.PI / 2) {
              MU.clampAngle(t._5 + MathUtils.PI + MathUtils.PI / 2)
            } else {
              t._5 + MathUtils.PI / 2
            }
            cm.dc.aimDir = at

            cm.dc.aimTarget.set(t._1)

            val aimTP = t._1.comp[TransformC].position
            cm.dc.dashControlPosition1.set(aimTP.x - MathUtils.cos(cm.dc.aimDir) * 3.5f, aimTP.y - MathUtils.sin(cm.dc.aimDir) * 3.5f)
            cm.dc.dashControlPosition2.set(aimTP.x + MathUtils.cos(cm.dc.aimDir) * 0.5f, aimTP.y + MathUtils.sin(cm.dc.aimDir) * 0.5f)
            cm.dc.dashControlPosition3.set(aimTP.x + MathUtils.cos(cm.dc.aimDir) * 7, aimTP.y + MathUtils.sin(cm.dc.aimDir) * 7)
          } else {
            cm.dc.aimDir = cm.c.shootDir
            cm.dc.aimTarget.unset()
          }
        } else {
          cm.dc.aimDir = cm.c.shootDir
          cm.dc.aimTarget.unset()
        }
      }

      // trueOnce uses up the press even when no dash starts.
      if (cm.c.justShootGun.trueOnce) {

        if (!cm.dc.isDashing && cm.dc.aimTarget.isSet && !cm.htc.isHit) {
          cm.dc.activeTimer = DashControlS.DashTime + 1

          cm.dc.dashDir = cm.dc.aimDir
          cm.dc.isBlocked = false

          mm.push(BoostRGBSeparationM(3f))

          if (cm.optional.par != null) {
            val parString = "heroDash"
            cm.optional.par.containers += new ParticleContainer(parString, new Vector2(cm.tc.position), true)
            SoundManager.playSound("hero/dash3", 1f, cm.tc.position)
          }
        }
      }

      // Recomputed every tick from the timer; the timer is set on the same tick as the press, so
      // the dash moves at once.
      cm.dc.isDashing = false
      if (cm.dc.activeTimer > new Tick(0)) {
        var vx = MathUtils.cos(cm.dc.dashDir) * DashControlS.DashVelocity
        var vy = MathUtils.sin(cm.dc.dashDir) * DashControlS.DashVelocity

        // steer sideways towards the target's axis
        if (cm.dc.aimTarget.isSet) {
          val at = cm.dc.aimTarget()
          // Adds a velocity along the right-hand perpendicular (sin, −cos) of the dash,
          // proportional to the signed distance from the target's axis with gain 20, which pulls
          // the hero onto that line.
          val axisDist = MU.signedDistToAxis(cm.tc.position, at.comp[TransformC].position, cm.dc.dashDir)
          val nx = MathUtils.sin(cm.dc.dashDir)
          val ny = -MathUtils.cos(cm.dc.dashDir)
          vx += nx * axisDist * 20
          vy += ny * axisDist * 20
        }

        cm.tc.setLinearVelocity(new Vector2(
          vx,
          vy
        ))
        cm.h.invincible = true
        cm.dc.isDashing = true
        cm.dc.activeTimer -= 1
      } else {
        cm.h.invincible = false
      }
      if (cm.dc.isDashing) {
        // Only contacts on the dash fixture whose other entity carries a DashTargetC are checked.
        cm.tc.ongoingContacts.values.filter(x => {
          x.thisFixtureIndex == cm.dc.fixtureIndex && x.eOther().has[DashTargetC]
        }).foreach(hit => {
          val reflectionVector = isProperReflectableHit(cm, hit)
          val b = hit.eOther()
          val dtc = b.comp[DashTargetC]

          // Switching the target to "hit" below takes it out of "base", so the same contact cannot
          // count again on later ticks.
          if (reflectionVector.isDefined &&
            isProperAngledHit(cm.dc.dashDir, b.comp[TransformC].angle, b.comp[DashTargetC].config) &&
            dtc.sm.isActive("base")) { //true is hit

            if (dtc.isBlocker) {
              val reflectionForce = 20f
              cm.tc.setLinearVelocity(new Vector2(reflectionVector.get.x * reflectionForce, reflectionVector.get.y * reflectionForce))
              cm.dc.isBlocked = true
              cm.dc.isDashing = false
              cm.dc.activeTimer = 0
            } else {
              // Sets the timer rather than adding to it, so the dash runs two more ticks past the
              // target, whether more or fewer ticks remained.
              cm.dc.activeTimer = 2
            }

            cm.dc.lastHitTick = dt.tick

            if (dtc.addsToCombo) {
              cs.addToCombo()
            }

            dtc.sm.setActive("hit")
            dtc.multiplicity = dtc.multiplicity - 1

            if (cm.optional.par != null) {
              if (dtc.addsToCombo) {
                cm.optional.par.containers += new ParticleContainer("dashHit", cm.tc.position, false)
                SoundManager.playSound("hero/slash", 2f, cm.tc.position)
                mm.push(AddSliceM(new Vector2R(cm.tc.position), cm.dc.dashDir))
              }
            }
          }
        })
      }

      // Detects the tick an unblocked dash ends and drops the speed from 60 to 26 along the dash
      // direction.
      if (cm.wasDashing && !cm.dc.isDashing && !cm.dc.isBlocked) {
        cm.tc.setLinearVelocity(new Vector2(MathUtils.cos(cm.dc.dashDir) * DashControlS.DashExitVelocity, MathUtils.sin(cm.dc.dashDir) * DashControlS.DashExitVelocity))
      }

      cm.wasDashing = cm.dc.isDashing
    } else {
      // When the hero is not living, any dash is cancelled and the flag cleared, so no exit
      // velocity fires later.
      cm.dc.activeTimer = 0
      cm.wasDashing = false
    }
  }
}
