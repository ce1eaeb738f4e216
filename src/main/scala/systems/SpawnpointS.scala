/*
 * Makes a spawnpoint active for a hero that touches it. The contact must be fixture 0 to fixture
 * 0, and the other entity must have HeroC and TransformC. If such a hero is living and its stored
 * spawnpoint is a different entity, it receives this entity's ID.
 */
package systems

import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.identity.HeroC
import ecs.{Entity, Aspect, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import Aspect._
import components.TransformC
import zenrelia.particles.ParticleUtils
import zenrelia.Utils._

class SpawnpointS(val mm: MessageManager)
  extends EntitySystem[CM, FixedTimeData] {

  override def updateEntity(entity: Entity, dt: FixedTimeData,
                     cm: CM) {
    cm.tc.ongoingContacts.values.filter(t => {
      //check if other is hero and both sides of the contact are fixture 0
      t.otherFixtureIndex == 0 && t.thisFixtureIndex == 0 && t.eOther().has[HeroC, TransformC]
    }).foreach(x => {
      val other = x.eOther()

      //check if hero and alive
      val hc = other.comp[HeroC]
      // Comparing IDs first means a hero standing on its current spawnpoint sets nothing and
      // triggers no repeat effects on each tick.
      if (hc.spawnpoint.getEntityID != entity.ID && hc.sm.isActive("living")) {
        hc.spawnpoint.set(entity.ID) //set new active spawnpoint

        // The particles, turned to the spawnpoint's angle, and the sound play only when a particle
        // component is present.
        if (cm.optional.pc != null) {
          cm.optional.pc.containers +=
            new components.ParticleContainer("spawnpointHit", new Vector2(cm.tc.position),
              true, (pe) => {
                ParticleUtils.setAngle(pe, cm.tc.angle)
              })
          SoundManager.playSound("spawnpoint/hit", 0.2f, cm.tc.position)
        }
      }
    })
  }
}
