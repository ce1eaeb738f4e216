package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID creates a new network ID each construction; copy keeps it.
 */
case class BackgroundGroundCreationData(index: Int, position: Vector2R, zOffset: Int, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  // Empty instance with an unset entity ID
  private def this() = this(0, null, 0, EntityID(-1L))
}
