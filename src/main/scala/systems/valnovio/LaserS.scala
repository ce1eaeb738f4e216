/*
 * Drives a laser sentry mounted on a base entity through a state machine with idle, charging and
 * shooting states. Each update steps the state machine, then acts on its active state. Idle casts
 * an aim ray and switches to charging when a living hero is in line, and shooting hurts the hero
 * hit and may swing the beam. Aim rays come from getHitsInAim, which cuts the beam at the first
 * ground hit before looking for a hero. Sounds play once on entering charging or shooting, and the
 * laser then snaps to its base's position and velocity.
 */
package systems.valnovio

import audio.{DynamicSound, OneShotDynamicSound, SoundManager}
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.Fixture
import components.identity.{GroundC, HeroC}
import components.{HealthC, TransformC}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import zenrelia.math.Vector2R
import systems.TransformS
import systems.FixtureUserData
import utils.Implicits._

/** Laser sentry behaviour. */
class LaserS(
            mm: MessageManager,
            physicsS: TransformS
            ) extends EntitySystem[LaserCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: LaserCM, dt: FixedTimeData): Unit = {
    cm.laser.base.setup(engine)
    // The laser points perpendicular to its base; a base angle of 0 gives PI/2, aiming along (0,
    // 1).
    val baseAngle = cm.laser.base().comp[TransformC].angle + MathUtils.PI/2
    cm.tc.setTransform(cm.tc.position, baseAngle)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: LaserCM): Unit = {
    // Stepped before the match, so a transition made here takes effect in this same update.
    cm.laser.sm.update(1)
    val baseAngle = cm.laser.base().comp[TransformC].angle + MathUtils.PI/2

    cm.laser.sm.getActive match {
      case "idle" =>
        val hits = getHitsInAim(cm.tc.position, cm.tc.angle)
        cm.laser.groundHitPosition.set(hits._1)
        // Only idle starts charging; charging's own hits are used just for the beam end point.
        if(hits._2.isDefined) cm.laser.sm.setActive("charging")

      case "shooting" =>
        val hits = getHitsInAim(cm.tc.position, cm.tc.angle)
        //queue hurt to hit hero
        hits._2 match {
          case Some(e) => 
            e.compOption[HealthC] foreach { hc =>
              // Hurt is queued on each update while the beam stays on the hero.
              hc.hurtQueue :+= HealthC.HurtInfo(.7f, entity.ID, 0)
            }
          case None =>
        }
        if(cm.laser.movingWhileShooting) {
          // A positive angular velocity swings counter-clockwise, at 0.15 rad/s either way.
          if(cm.laser.swingCCW) cm.tc.setAngularVelocity(0.15f)
          else cm.tc.setAngularVelocity(-0.15f)
        } else {
          cm.tc.setAngularVelocity(0f)
        }
        cm.laser.groundHitPosition.set(hits._1)

      case "charging" =>
        val hits = getHitsInAim(cm.tc.position, cm.tc.angle)
        cm.tc.setAngularVelocity(0)
        cm.laser.groundHitPosition.set(hits._1)

      case _ => cm.tc.setAngularVelocity(0)
    }

    // Plays once per shooting phase: the flag is set after playing and reset in any other state,
    // so the next phase plays again.
    if(cm.laser.sm.isActive("shooting")) { //shoot sound
      if(!cm.shotSound) {
        SoundManager.playDynamicSound(
          new OneShotDynamicSound("laser/shootShort", 1f, new DynamicSound.IPositionCallback {
            override def getPosition(): Vector2 = cm.tc.position
          })
        )
        cm.shotSound = true
      }
    } else cm.shotSound = false
    if(cm.laser.sm.isActive("charging")) { //charge sound
      if(!cm.chargeSound) {
        SoundManager.playDynamicSound(new OneShotDynamicSound("laser/charge", 1f, new DynamicSound.IPositionCallback {
          override def getPosition(): Vector2 = cm.tc.position
        }))
        cm.chargeSound = true
      }
    } else cm.chargeSound = false

    //match position and velocity with base
    val parentTC = cm.laser.base().comp[TransformC]
    val swinging = cm.laser.sm.isActive("shooting") && cm.laser.movingWhileShooting
    // While swinging, the laser keeps its own angle so the rotation builds up. Otherwise it is
    // reset to the base angle on every update, which undoes any rotation.
    cm.tc.setTransform(parentTC.position, if(swinging) cm.tc.angle else baseAngle)
    cm.tc.setLinearVelocity(parentTC.linearVelocity)
  }

  /**
   * Returns the beam end point and the living hero it reaches, if any.
   */
  private def getHitsInAim(position: Vector2, angle: Float):
  (Vector2R, Option[Entity]) = {
    // Maximum beam reach is 120 units; from (0, 0) at angle 0 this is (120, 0).
    val farTargetPos = new Vector2R(
      position.x + MathUtils.cos(angle) * 120f,
      position.y + MathUtils.sin(angle) * 120f
    )
    val hitGround = physicsS.raycastSimple(
      position,
      farTargetPos,
      (_: Fixture, e: Entity) => e.has[GroundC]
    )
    // With no ground hit, the beam ends at the far point.
    val nearTargetPos =  hitGround.fold(farTargetPos)(_.position)
    // The ray stops at the ground point, so heroes behind ground are not hit. The && order means
    // the fixture user data is cast only for entities that have a HeroC.
    val hitHero = physicsS.raycastSimple(
      position,
      nearTargetPos,
      (f: Fixture, e: Entity) => e.has[HeroC]
        && f.getUserData.asInstanceOf[FixtureUserData].index == 0
        && e.comp[HeroC].sm.isActive("living")
    )
    (nearTargetPos, hitHero.fold(Option.empty[Entity])(x => Some(x.entity)))
  }
}
