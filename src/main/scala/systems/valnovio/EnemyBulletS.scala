/*
 * Steps enemy bullets on each fixed tick: it counts down their lifetime, detects contact with
 * ground or a living hero, spawns an explosion effect and sound, and queues damage on a hit hero.
 * A spent bullet stops and keeps counting below zero for a short linger. After that it returns to
 * its initial position as inactive. The "EnemyBulletS" activeQueue entry is added on entry and on
 * reset, and withdrawn on each active update.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.identity.{GroundC, HeroC}
import components.{ContactPart, HealthC, ParticleContainer}
import ecs.utils.Tick
import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import entities.EntityCreator
import zenrelia.math.{MU, Vector2R}
import zenrelia.particles.ParticleUtils
import systems.TransformS

class EnemyBulletS(val mm: MessageManager, val ec: EntityCreator,
                   val physicsS: TransformS)
  extends EntitySystem[EnemyBulletCM, FixedTimeData] {

  /**
    * Called when an entity is added to this system
    *
    * @param entity     the entity that was added
    * @param cm  the [[ecs.ComponentMap]] of the entity that was added
    * @param td - the [[ecs.TimeData]] that this system operates with
    */
  override def onAddEntity(entity: Entity, cm: EnemyBulletCM, td: FixedTimeData): Unit = {
    // Registers this system's entry in the transform's active queue; it stays until the bullet's
    // first active update removes it.
    cm.tc.activeQueue.add("EnemyBulletS", 9, false)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: EnemyBulletCM): Unit = {
    // Inactive bullets are skipped, so their ttl does not count down.
    if (!cm.a.active) return
    cm.bc.ttl = cm.bc.ttl - 1L
    cm.tc.activeQueue.remove("EnemyBulletS")

    val collidesWithGround: Option[ContactPart] = cm.tc.ongoingContacts.values.find(p => {
      p.eOther().has[GroundC]
    })

    // only living heroes hit on their main fixture count as targets
    val collidesWithTarget: Option[ContactPart] = cm.tc.ongoingContacts.values.find(p => {
      p.eOther().compOption[HeroC].exists(hc =>
        hc.sm.isActive("living") && p.otherFixtureIndex == 0
      )
    })

    // Explodes when the lifetime has just reached zero, or on contact while ttl is still positive;
    // after an explosion ttl goes negative, so later contacts cannot trigger it again.
    if (cm.bc.ttl == new Tick(0)
      || (collidesWithGround.nonEmpty || collidesWithTarget.nonEmpty) && cm.bc.ttl > Tick(0)) {

      // The effect is placed at the target contact first, then the ground contact, then the
      // bullet's own position; with no ParticleC, no effect or sound is produced.
      if (collidesWithTarget.nonEmpty && cm.optional.par != null) {
        // The effect faces a quarter turn from the bullet's angle, e.g. angle 0 gives π/2 after
        // clamping.
        val dir = MU.clampAngle(cm.tc.angle + math.Pi.toFloat / 2f)
        val pos = collidesWithTarget.get.collisionPoint.getOrElse(
          new Vector2(cm.tc.position))
        cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, pe => {
          ParticleUtils.setAngle(pe, dir)
        })
        SoundManager.playSound("enemyBullet/explosion", 0.2f, pos)
      } else if (collidesWithGround.nonEmpty && cm.optional.par != null) {
        val dir = MU.clampAngle(cm.tc.angle + math.Pi.toFloat / 2f)
        val pos = collidesWithGround.get.collisionPoint.getOrElse(
          new Vector2(cm.tc.position))
        cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, pe => {
          ParticleUtils.setAngle(pe, dir)
        })
        SoundManager.playSound("enemyBullet/explosion", 0.2f, pos)
      } else {
        if (cm.optional.par != null) {
          val dir = MU.clampAngle(cm.tc.angle + math.Pi.toFloat / 2f)
          val pos = new Vector2(cm.tc.position)
          cm.optional.par.containers += new ParticleContainer(cm.particleName, pos, false, pe => {
            ParticleUtils.setAngle(pe, dir)
          })
          SoundManager.playSound("enemyBullet/explosion", 0.2f, pos)
        }
      }

      // Damage goes only to the hero contact and is tagged with the bullet's own entity ID.
      collidesWithTarget.foreach(collidesWithTarget => {
        collidesWithTarget.eOther().compOption[HealthC].foreach(hc => {
          hc.hurtQueue = hc.hurtQueue :+ HealthC.HurtInfo(cm.bc.damage, entity.ID)
        })
      })

      cm.bc.ttl = 0
      cm.tc.setLinearVelocity(new Vector2R(0f, 0f))
    }

    // Example: the bullet explodes and ttl is set to 0, then 16 more updates bring ttl to -16,
    // which passes this check, parks the bullet inactive at its start and re-registers the queue
    // entry.
    if (cm.bc.ttl < Tick(-15)) {
      cm.tc.setTransform(cm.bc.initialPosition, 0f)
      cm.a.active = false
      cm.bc.ttl = 0
      cm.tc.activeQueue.add("EnemyBulletS", 9, false)
    }
  }
}
