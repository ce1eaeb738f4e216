/*
 * Creation data for a sparrow: its position and network entity ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class SparrowCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Leaves position null and uses ID -1 instead of generating one.
   */
  private def this() = this(null, EntityID(-1L))
}
