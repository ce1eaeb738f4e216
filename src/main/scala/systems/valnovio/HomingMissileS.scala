/*
 * Each tick, this steers every live missile toward a hero, pushes it forward, and detonates it
 * when it touches the ground, touches a living hero, or runs out of ticks. Detonation spawns
 * particles and a sound, queues damage and a hit on a struck hero, and sets ttl to zero. After
 * that, ttl keeps falling as a countdown; once it is below -30, the missile goes back to its
 * launch point and is deactivated.
 */
package systems.valnovio

import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import zenrelia.particles.ParticleUtils
import com.badlogic.gdx.math.MathUtils._
import com.badlogic.gdx.math.Vector2
import zenrelia.math.MU
import zenrelia.math.Vector2R
import components._
import components.identity.{GroundC, HeroC}
import audio.SoundManager

class HomingMissileS(val mm: MessageManager, val ec: entities.EntityCreator, val physicsS: systems.TransformS) extends EntitySystem[HomingMissileCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: HomingMissileCM, td: FixedTimeData): Unit = {
    cm.bc.heroSensor.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HomingMissileCM): Unit = {
    // Steering and collision run only while ttl is non-negative and the entity is active; after
    // detonation ttl is below zero, so this block is skipped.
    if (cm.bc.ttl >= Tick(0) && cm.a.active) {

      // keep the persisted target while it is still living, otherwise take what the sensor reports
      val target = cm.bc.heroSensor.update(cm.tc, (seen, persisted) => {
        persisted match {
          case Some(p) =>
            if (p.comp[HeroC].sm.isActive("living")) {
              persisted
            } else {
              seen
            }
          case None =>
            seen
        }
      })

      val angularFroce: Float = target match {
        case Some(t) =>

          val targetPos = t.comp[TransformC].position
          val targetDir = MU.angleBetween(cm.tc.position, targetPos)
          val dirLength = cm.tc.position.dst2(targetPos)

          val curDir = cm.tc.angle

          val angleDiff = MU.getSignedAngleDist(curDir, targetDir)

          val angularForceModifier = 3

          // Torque is the angle gap clamped to a magnitude of 0.1 to 1, times 3, with the sign
          // flipped. For example, a gap of 0.5 gives -1.5, -2 gives 3, 0.05 gives -0.3, and
          // exactly 0 gives 0.
          Math.max(0.1f, Math.min(1.0f, Math.abs(angleDiff))) * Math.signum(angleDiff)*(-1)*angularForceModifier

        case None => 0.0f

      }

      cm.tc.applyAngularForce(angularFroce)

      // Constant thrust of magnitude 3 along the current heading, applied on every active tick.
      val force = new Vector2R(cos(cm.tc.angle)*3, sin(cm.tc.angle)*3)
      cm.tc.applyForceToCenter(force.x, force.y)

      // Only contacts on the missile's first fixture count; a hero hit also needs the hero's first
      // fixture and its living state.
      val collidesWithGround = cm.tc.ongoingContacts.values.find(p => p.thisFixtureIndex == 0 && p.eOther().has[GroundC])
      val collidesWithTarget = cm.tc.ongoingContacts.values.find(p => p.thisFixtureIndex == 0 && p.eOther().compOption[HeroC].exists(_.sm.isActive("living")) && p.otherFixtureIndex == 0)

      // A target contact wins over a ground contact when both occur, and only the target branch
      // deals damage.
      if (cm.bc.ttl <= Tick(0) || collidesWithGround.nonEmpty || collidesWithTarget.nonEmpty) {
        if (collidesWithTarget.nonEmpty) {
          Option(cm.optional.par) foreach { p =>
            val dir = MU.clampAngle(cm.tc.angle + HALF_PI) //its projectile direction + 90 degrees
            // Falls back to a copy of the missile position when the contact has no collision
            // point.
            val pos = collidesWithTarget.get.collisionPoint.getOrElse(new Vector2(cm.tc.position))
            p.containers += new ParticleContainer(cm.particleName, pos, false, {
              case (pe) =>
                ParticleUtils.setAngle(pe, dir)
            })
            SoundManager.playSound("enemyBullet/explosion", 0.3f, pos)
          }

          // Queues 3 damage credited to this missile entity, then a hit along the missile's
          // velocity angle with the values 15 and 40.
          collidesWithTarget.get.eOther().compOption[HealthC] foreach (_.hurtQueue :+= HealthC.HurtInfo(3f, entity.ID))

          collidesWithTarget.get.eOther().compOption[HittableC] foreach ( _.hitQueue :+= HittableC.HitInfo(cm.tc.linearVelocity.angleRad(), 15, 40))

        } else if (collidesWithGround.nonEmpty) {
          Option(cm.optional.par) foreach { p =>
            val dir = MU.clampAngle(cm.tc.angle + HALF_PI) //its projectile direction + 90 degrees
            val pos = collidesWithGround.get.collisionPoint.getOrElse(new Vector2(cm.tc.position))
            p.containers += new ParticleContainer(cm.particleName, pos, false, {
              case (pe) =>
                ParticleUtils.setAngle(pe, dir)
            })
            SoundManager.playSound("enemyBullet/explosion", 0.3f, pos)
          }
        } else {
          Option(cm.optional.par) foreach { p =>
            val dir = MU.clampAngle(cm.tc.angle + HALF_PI) //its projectile direction + 90 degrees
            val pos = new Vector2(cm.tc.position)
            p.containers += new ParticleContainer(cm.particleName, pos, false, {
              case (pe) =>
                ParticleUtils.setAngle(pe, dir)
            })
            SoundManager.playSound("enemyBullet/explosion", 0.3f, pos)
          }
        }
        // Setting ttl to zero marks the missile as spent even after an early contact, so the
        // countdown below starts from zero.
        cm.bc.ttl = Tick(0)
        cm.tc.setLinearVelocity(new Vector2R(0.0f, 0.0f))
        cm.ec.alive = false
      }
    }

    // The activeQueue entry is absent while the missile flies and is added once ttl reaches zero
    // or less.
    if (cm.bc.ttl > Tick(0)) {
      cm.tc.activeQueue.remove("HomingMissileS")
    } else {
      cm.tc.activeQueue.add("HomingMissileS", 1, false)
    }
    // After detonation, ttl goes 0, -1, ..., -31, about 31 ticks, and then the missile is reset;
    // ttl then stops falling at -31.
    if (cm.bc.ttl < Tick(-30)) {
      cm.tc.setTransform(cm.bc.initialPosition, 0f)
      cm.a.active = false
    } else {
      cm.bc.ttl -= Tick(1)
    }

  }
}
