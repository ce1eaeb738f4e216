package entities

import com.badlogic.gdx.math.Vector2
import ecs.EntityID

/**
 * Omitting entityID calls createNetworkID on every construction, not once overall.
 */
case class GodCreationData(
                            position: Vector2,
                            entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {

  // Empty constructor with an invalid entity ID
  private def this() {
    this(null, EntityID(-1))
  }
}
