/*
 * Carries the parent ID, the placement and four boolean flags for creating a tentacle entity.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID draws a fresh network ID on each construction.
 */
case class TentacleCreationData(parentID: EntityID, position: Vector2R, angle: Float, awake: Boolean,
    initiallyHidden: Boolean, canTurn: Boolean, left: Boolean,
    entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {

  // No-argument constructor filled with placeholder values
  private def this() = this(EntityID(-1L), null, -1.0F, false, false, false, false, EntityID(-1L))
}
