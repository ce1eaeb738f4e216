/*
 * Bundles the position, angle and ground entity ID from which a beam crack entity is created.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

/**
 * Leaving out entityID calls createNetworkID() afresh for each construction.
 */
case class BeamCrackCreationData(position: Vector2R, angle: Float,
                                 groundID: EntityID,
                                 entityID : EntityID = createNetworkID()) extends EntityCreationData {

  // Empty instance filled with placeholder values
  private def this() = this(null, -1.0F, EntityID(-1L), EntityID(-1L))
}
