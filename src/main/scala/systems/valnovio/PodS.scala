/*
 * Flies each pod along its angle while its flying-time counter is positive, and counts the counter
 * down each tick to a floor of -30. Ground contact on fixture 0 zeroes the counter and, above y 3,
 * may spawn a tentacle and hits and damages shockwave targets. With the counter not positive, the
 * pod stops and is marked dead.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.MathUtils._
import com.badlogic.gdx.math.Vector2
import components._
import components.identity._
import ecs.ECS_Imports._
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import entities.EntityCreator
import entities.TentacleCreationData
import zenrelia.math.MU._
import zenrelia.math.Vector2R
import zenrelia.particles.ParticleUtils
import systems.CameraS.ScreenShakeM
import systems._

class PodS(
            val mm:MessageManager,
            ec:     EntityCreator,
            ts: TransformS
          ) extends EntitySystem[PodCM, FixedTimeData] {
  
  
  override def onAddEntity(e: Entity, cm: PodCM, td: FixedTimeData): Unit = {

  }
  
  
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: PodCM): Unit = {
    val angle = cm.tc.angle
    if (cm.sp.flyingTime > new Tick(0)) {
      
      // Speed 60 along the transform angle, reapplied every tick while flying.
      cm.tc.setLinearVelocity(cos(angle) * 60, sin(angle) * 60)
      //contact with ground
      cm.tc.ongoingContacts.find(t => {
        // Only fixture index 0 touching a ground entity counts, and find keeps just the first
        // match.
        t._2.thisFixtureIndex == 0 && t._2.eOther().has[GroundC]
      }) foreach { c =>
        cm.sp.flyingTime = new Tick(0)
        val groundEntity = c._2.eOther()
        val position = c._2.collisionPoint.get
        // Impacts at y 3 or below still zero the counter but skip the tentacle, shockwave and
        // effects.
        if (position.y > 3) {
          cm.sp.bt match {
            case PodBirthTypeNone =>
            case PodBirthTypeTentacle =>
              val normal = c._2.normal
              // The tentacle angle is the surface normal turned back a quarter turn.
              val angle  = normal.angleRad - zenrelia.math.MU.PI / 2
              val e = ec.createEntities(new TentacleCreationData(
                groundEntity.ID, new Vector2R(position), angle, true,
                true, true, true, EntityID(entity.ID.value + 1))
              )
              e foreach engine.addEntity
          }

          val targets = cm.sp.shockwaveSensor.update(cm.tc)
          targets foreach { t =>
            val tp = t.comp[TransformC].position
            val dist = tp.dst(cm.tc.position)
            // Effects fall off over 7 units: at distance 3.5 the fraction is 0.5, giving hit
            // strength 15, hit value 4 and 2.5 damage.
            val distFraction = 1 - clamp(dist/7f, 0f, 1f)
            //hit the target
            t.compOption[HittableC] foreach { htc =>
              val dir = angleBetween(cm.tc.position, tp)
              htc.hitQueue :+= HittableC.HitInfo(dir, 10 + distFraction * 10, (3 + distFraction * 3).toInt, false)
            }
            //damage
            t.compOption[HealthC] foreach { htc =>
              htc.hurtQueue :+= HealthC.HurtInfo(distFraction * 5, entity.ID)
            }
          }
          //has particle
          if (cm.optional.par != null) {
            cm.optional.par.containers += new ParticleContainer("podExplode", new Vector2(position), false, pe => ParticleUtils.setAngle(pe, angle + 1.3f), false)
            SoundManager.playSound("pod/explosion", 1f, new Vector2(position))
            mm.push(new ScreenShakeM(1f, 30f, new Vector2R(position), CameraS.ScreenShakeTypeDecaying))
          }
        }
      }

      
      val to = new Vector2R(cm.tc.position.x + cos(angle) * 300, cm.tc.position.y + sin(angle) * 300)
      // Casts 300 units ahead along the angle, writing each ground hit into hitPosition.
      ts.raycastProperR(cm.tc.position, to, (f, e) => (e.has[GroundC], e.has[GroundC])) foreach (t =>
        cm.sp.hitPosition = Some(t.position)
      )
      
    } else {
      cm.tc.setLinearVelocity(0, 0)
      cm.ec.alive = false
      cm.tc.activeQueue.add("PodS", 999, false)
    }
    // Because the counter keeps falling to -30, the stopping branch above runs on every tick after
    // landing.
    if (cm.sp.flyingTime > new Tick(-30)) {
      cm.sp.flyingTime -= 1
    }
  }
  
}
