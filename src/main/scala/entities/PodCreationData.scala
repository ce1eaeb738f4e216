/*
 * Holds the position, angle and PodBirthType used to create a pod entity.
 */
package entities

import ecs.EntityID
import components.identity.PodBirthType
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

/**
 * entityID defaults to a new createNetworkID() call for each construction.
 */
case class PodCreationData(position: Vector2R, angle: Float, bt: PodBirthType, entityID: EntityID = createNetworkID()) extends EntityCreationData {

  // Empty instance filled with placeholder values
  private def this() = this(null, -1.0F, null, EntityID(-1L))
}
