/*
 * Holds the position, angle and entity ID needed to create a bag entity.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

case class BagCreationData(position:Vector2R, angle: Float, entityID: EntityID = createNetworkID()) extends  EntityCreationData {
  /**
   * This constructor leaves position null and both numbers at -1.
   */
  private def this() = this(null, -1, new EntityID(-1))
}
