/*
 * Moves active ground-wave entities along the edge of their ground polygon and damages the hero
 * they touch. While no surface position is set, the wave snaps to the ground vertex nearest to it;
 * after that, each tick advances that position by 0.4 in the chosen direction while ttl lasts.
 * Contact with a living hero spawns particles and a sound, zeroes ttl and queues hurt and hit info
 * on the hero. Once ttl falls below -15, the entity is deactivated and moved back to its initial
 * position.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.HittableC.HitInfo
import components.identity._
import components.{HealthC, HittableC, ParticleContainer}
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import entities.EntityCreator
import zenrelia.math.{MU, Vector2R}
import zenrelia.particles.ParticleUtils
import systems.TransformS

class GroundWaveS(val mm: MessageManager,
			            val ec: EntityCreator,
			            val physicsS: TransformS)
  extends EntitySystem[GroundWaveCM, FixedTimeData] {

  override def onAddEntity(entity: Entity,
			                     cm: GroundWaveCM,
			                     td: FixedTimeData): Unit = {
    // Called once per added entity, before any update dereferences bc.ground().
    cm.bc.ground.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: GroundWaveCM): Unit = {
    import cm._
    if (a.active) {
      // ttl keeps counting down after expiry and goes negative, and that negative count times the
      // despawn check at -15.
      bc.ttl -= 1
      if (bc.gsp.isEmpty) {
        // start from the ground vertex nearest to the wave
        val groundPolygon = bc.ground().comp[components.GroundPolygonC].fullVertices
        val groundTC = bc.ground().comp[components.TransformC]
        
        // Adds the ground's offset to each local vertex so distances are compared in world space;
        // squared distance keeps the same order without a square root.
        val closest = groundPolygon.zipWithIndex.minBy{case (v, i) =>
          tc.position.dst2(v.x + groundTC.position.x, v.y + groundTC.position.y)
        }
        val closestIndex = closest._2
        bc.gsp = Some(new components.identity.GroundSurfacePosition(closestIndex, 0f))
      }
      
      if (Tick(bc.ttl) > Tick(0)) {
        bc.gsp foreach { gsp =>

          val groundPolygon = bc.ground().comp[components.GroundPolygonC].fullVertices
          val groundTC = bc.ground().comp[components.TransformC]
          
          // A negative step runs clockwise and a positive one the other way; the returned position
          // is local to the ground, so its offset is added below.
          val (position, angle) = gsp.update((if (bc.clockwise) -1f else 1f) * 0.4f,
                                             groundPolygon)
          tc.setTransform(position.x + groundTC.position.x,
                          position.y + groundTC.position.y, angle)
        }
        val collidesWithTarget = tc.ongoingContacts.values.find{p =>
          // Only a contact on the hero's fixture 0, while its state machine has "living" active,
          // counts as a hit.
          p.eOther().compOption[HeroC].exists(_.sm.isActive("living") && p.otherFixtureIndex == 0) }
        if (collidesWithTarget.nonEmpty) {
          if (collidesWithTarget.nonEmpty) {
            
            if (optional.par != null) {
              val dir = MU.clampAngle(tc.angle + MathUtils.PI / 2)
              val pos = collidesWithTarget.get.collisionPoint.getOrElse(new Vector2(tc.position))
              
              optional.par.containers += new ParticleContainer(particleName, pos, false, { (pe: ParticleEffect) => 
                ParticleUtils.setAngle(pe, dir)
              })

              SoundManager.playSound("enemyBullet/explosion", 0.2f, pos)
            }
            
            // Zeroing ttl starts the wind-down toward deactivation, so the hero takes damage only
            // once from this hit.
            bc.ttl = 0
            collidesWithTarget.get.eOther().compOption[HealthC] foreach {_.hurtQueue :+= HealthC.HurtInfo(bc.damage, entity.ID)}
            collidesWithTarget.get.eOther().compOption[HittableC] foreach {_.hitQueue :+= HitInfo(tc.angle, 10f, 20)}
          }
        }
      } else {
        // An expired wave is held still until it is deactivated.
        tc.setLinearVelocity(new Vector2R(0f, 0f))
      }
      if (Tick(bc.ttl) < Tick(-15)) {
        a.active = false
        bc.ttl = 0
        // bc.gsp is left as is, so a reactivated wave continues from its stored surface position
        // rather than snapping again.
        tc.setTransform(bc.initialPosition, 0f)
      }
    }
    
  }
}
