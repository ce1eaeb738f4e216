/*
 * Makes an active kill line hurt and knock back a living hero that touches it. Each update takes
 * the first ongoing contact whose other fixture has index 0 and whose entity has a HeroC in the
 * living state. It adds particles and sound when a particle component is present, then queues hurt
 * and hit entries on that hero.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.MathUtils
import components.identity.HeroC
import components.{HealthC, HittableC, ParticleContainer}
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import zenrelia.particles.ParticleUtils

class KillLineS extends EntitySystem[KillLineCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: KillLineCM, td: FixedTimeData): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: KillLineCM): Unit = {
    if(cm.bc.active) {
      //contacts that have a fixture of index 0 (living body), and contact with a hero that is alive
      val collidesWithTarget = cm.tc.ongoingContacts.values.find(p =>
        p.otherFixtureIndex == 0 && p.eOther().compOption[HeroC].exists(_.sm.isActive("living"))
      )
      if (collidesWithTarget.nonEmpty) {
        // Reverses the contact normal, so a normal of (0, 1) at PI/2 gives an angle of 3PI/2.
        val angle = collidesWithTarget.get.normal.angleRad() + MathUtils.PI
        //PARTICLEEEEEEEES
        if (cm.optional.par != null) {
          collidesWithTarget.get.collisionPoint.foreach(cp => {
            cm.optional.par.containers += new ParticleContainer("killLineElectrocute",
              cp,
              false,
              pe => ParticleUtils.setAngle(pe, angle))
            SoundManager.playSound("killLine/electrocute", 0.8f, cp)
          })
        }
        //send information to the colliding entity: hurtQueue and hitQueue
        val other = collidesWithTarget.get.eOther()
        // Queued on every update while the contact lasts, not only on the first touch.
        other.comp[HealthC].hurtQueue :+= HealthC.HurtInfo(1f, entity.ID, 10)
        other.comp[HittableC].hitQueue :+= HittableC.HitInfo(
          if(angle == Float.NaN) 0 else angle.toFloat,
          7f,
          6)
      }
      cm.tc.activeQueue.remove("KillLineS")
    } else {
      // An inactive line keeps a "KillLineS" entry (999, false) in the active queue; the active
      // branch removes it under the same key.
      cm.tc.activeQueue.add("KillLineS", 999, false)
    }
  }
}
