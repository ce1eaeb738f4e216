/*
 * Runs enemy balls on a fixed-time update: each active tick counts the lifetime down, and on
 * timeout or contact it spawns an explosion, hurts and knocks back a hit hero, and stops the ball.
 * Sixteen ticks later the ball returns to its initial position and is deactivated rather than
 * removed.
 */
package systems.valnovio

import com.badlogic.gdx.math.Vector2
import components._
import components.identity.{GroundC, HeroC}
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import entities.EntityCreator
import zenrelia.math.{MU, Vector2R}
import zenrelia.particles.ParticleUtils
import systems.TransformS

class EnemyBallS(val mm:MessageManager, val ec:EntityCreator, val physicsS:TransformS) extends EntitySystem[EnemyBallCM, FixedTimeData] {

  override def onAddEntity(entity: Entity, cm: EnemyBallCM, td: FixedTimeData): Unit = {
    val tc = cm.tc
    // The first active update removes this entry, and the reset path below adds it again with the
    // same arguments.
    tc.activeQueue.add("EnemyBallS", 9, false)
  }

  override def updateEntity(entity: Entity,dt: FixedTimeData, cm: EnemyBallCM): Unit = {
    if (cm.a.active) {
      // This keeps counting after the explosion, where negative values time the reset.
      cm.bc.ttl -= 1

      val tc = cm.tc

      tc.activeQueue.remove("EnemyBallS")

      val collidesWithGround = tc.ongoingContacts.values.find(p => p.eOther().has[GroundC])
      // Only a hero whose "living" state is active counts, and only through its fixture 0.
      val collidesWithTarget = tc.ongoingContacts.values.find(p => p.eOther().compOption[HeroC].exists(hc => hc.sm.isActive("living")) && p.otherFixtureIndex==0)

      // Contacts count only while ttl is positive, so each ball explodes once.
      if (cm.bc.ttl==Tick(0) || ((collidesWithGround.nonEmpty || collidesWithTarget.nonEmpty) && cm.bc.ttl>Tick(0))) {

        // create explosion particle effect in the correct direction

        if (collidesWithTarget.nonEmpty) {
          if (cm.optional.par != null) {
            val dir = MU.clampAngle(tc.angle + math.Pi.toFloat/2)
            // A contact without a collision point falls back to a copy of the body position.
            val pos = collidesWithTarget.get.collisionPoint.getOrElse(new Vector2(tc.position))
            cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, setup = ParticleUtils.setAngle(_,dir))
          }

          collidesWithTarget.get.eOther().compOption[HealthC].foreach(hc => {
            import HealthC._
            hc.hurtQueue :+= HurtInfo(cm.bc.damage, entity.ID)
          })
          collidesWithTarget.get.eOther().compOption[HittableC].foreach(htc => {
            import HittableC._
            val angle = collidesWithTarget.get.normal.angleRad()
            // The knockback points against the contact normal: a normal at 0 rad gives π.
            htc.hitQueue :+= HitInfo(angle+Math.PI.toFloat, 10f, 30)
          })
        } else if (collidesWithGround.nonEmpty) {
          if (cm.optional.par != null) {
            val dir = MU.clampAngle(tc.angle + math.Pi.toFloat/2)
            val pos = collidesWithGround.get.collisionPoint.getOrElse(new Vector2(tc.position))
            cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, setup = ParticleUtils.setAngle(_,dir))
          }
        } else {
          if (cm.optional.par != null) {
            val dir = MU.clampAngle(tc.angle + math.Pi.toFloat/2)
            val pos = new Vector2(tc.position)
            cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, setup = ParticleUtils.setAngle(_,dir))
          }
        }

        // Setting ttl to 0 starts the countdown to the reset.
        cm.bc.ttl = Tick(0)
        cm.tc.setLinearVelocity(new Vector2R(0,0))
      }

      // An explosion on tick T leaves ttl at -16 on tick T+16, which triggers the reset.
      if (cm.bc.ttl < Tick(-15)) {
        cm.tc.setTransform(cm.bc.initialPosition, 0f)
        cm.a.active = false
        cm.bc.ttl = Tick(0)
        tc.activeQueue.add("EnemyBallS", 9, false)
      }
    }
  }
}
