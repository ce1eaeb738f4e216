/*
 * Creation data for a time extender: position, an extend amount in ticks, and entity ID.
 */
package entities

import ecs.EntityID
import ecs.utils.Tick
import zenrelia.math.Vector2R

case class TimeExtenderCreationData(position: Vector2R, extend: Tick, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Argument-free form: null position, zero extend ticks, ID -1.
   */
  private def this() = this(null, new Tick(0L), EntityID(-1L))
}
