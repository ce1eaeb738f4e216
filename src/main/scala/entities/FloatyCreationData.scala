/*
 * Carries the position and angle for creating a floaty entity.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID calls createNetworkID again on each construction.
 */
case class FloatyCreationData(position: Vector2R, angle: Float,
    entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {

  // No-argument constructor filled with placeholder values
  private def this() = this(null, -1.0F, EntityID(-1L))
}
