/**
 * Contains logic for an entity that can be acted upon
 */

package systems

import ecs.{FixedTimeData, Entity}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem

/**
 * Only prepares the actable when it is added; the per-tick update does nothing.
 */
class ActableS(mm: MessageManager) extends EntitySystem[ActableCM, FixedTimeData] {

  /**
   * Called when an entity is added.
   * @param e Reference to the entity being added
   * @param cm The entity's componentmap
   * @param td The most recent timedata
   */
  override def onAddEntity(e: Entity, cm: ActableCM, td: FixedTimeData): Unit = {
    // ActorS later sets, resolves and unsets this reference, so it must be set up here first.
    cm.a.actedUponBy.setup(engine)
  }

  /**
   * Used to update an entity
   * @param entity Reference to the entity being updated
   * @param dt The most recent timedata
   * @param cm The entity's componentmap
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ActableCM): Unit = {

  }
}
