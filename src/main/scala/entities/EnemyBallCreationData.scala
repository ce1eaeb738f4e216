package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID calls createNetworkID on every construction, not once overall.
 */
case class EnemyBallCreationData(
                                position: Vector2R,
                                entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {

  // Empty constructor with an invalid entity ID
  private def this() {
    this(null, EntityID(-1))
  }
}
