/*
 * Holds a mine's position and entity ID, which defaults to a new network ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class MineCreationData(
  position: Vector2R,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  private def this() = {
    this(null, EntityID(-1))
  }
}
