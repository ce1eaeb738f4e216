/*
 * Carries the position and ground ID for creating a ground wave entity.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID draws a fresh network ID per construction.
 */
case class GroundWaveCreationData(position: Vector2R, groundID: EntityID,
    entityID: EntityID = EntityCreator.createNetworkID()) extends
  EntityCreationData {

  // No-argument constructor filled with placeholder values
  private def this() = this(null, EntityID(-1L), EntityID(-1L))
}
