/**
 * Contains logic for a beam that vanishes
 */

package systems

import audio.SoundManager
import components.ParticleContainer
import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import zenrelia.math.Vector2R

class BeamS(mm: MessageManager) extends EntitySystem[BeamCM, FixedTimeData] {
  /**
   * Called when an entity is added.
   *
   * @param e  Reference to the entity being added
   * @param cm The entity's componentmap
   * @param td The most recent timedata
   */
  override def onAddEntity(e: Entity, cm: BeamCM, td: FixedTimeData): Unit = {}

  /**
   * Used to update an entity
   *
   * @param entity Reference to the entity being updated
   * @param dt     The most recent timedata
   * @param cm     The entity's componentmap
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: BeamCM): Unit = {
    // update reports a state change, so the vanish effects run once, on the tick the beam enters
    // vanished.
    val change: Boolean = cm.bc.sm.update(1)
    if(change && cm.bc.sm.isActive("vanished")) {
      // Particles, screen shake and sound all depend on the optional particle component.
      if(cm.optional.par != null) {
        cm.optional.par.containers += new ParticleContainer("beamVanish", cm.tc.position,
        false)
        // The position is passed as a new Vector2R rather than the transform's own vector.
        mm.push(new CameraS.ScreenShakeM(2.5f, 10f, new Vector2R(cm.tc.position)))
        SoundManager.playSound("beam/explode", 1f, cm.tc.position)
      }
      // The transform change is queued, while ActiveC is cleared at once.
      cm.tc.activeQueue.add("BeamS", 2, false)
      cm.ac.active = false
    }
  }
}
