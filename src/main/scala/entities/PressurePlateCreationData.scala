/*
 * Holds just a position, angle and entity ID for creating a pressure plate entity.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

/**
 * An omitted entityID calls createNetworkID() for each instance.
 */
case class PressurePlateCreationData(position: Vector2R, angle: Float,
                                     entityID: EntityID = createNetworkID()) extends EntityCreationData {

  // Empty instance filled with placeholder values
  private def this() = this(null, -1.0F, EntityID(-1L))
}
