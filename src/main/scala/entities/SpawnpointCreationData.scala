/*
 * Holds a spawnpoint's parent, position, angle and index, and calls createNetworkID for each
 * instance built without an entityID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class SpawnpointCreationData(
    parentID: EntityID,
    position: Vector2R,
    angle: Float,
    index: Int,
    entityID: EntityID = EntityCreator.createNetworkID())
    extends EntityCreationData {

  /**
   * Private no-argument form sets the IDs, angle and index to -1 and the position to null.
   */
  private def this() = this(EntityID(-1L), null, -1.0f, -1, EntityID(-1L))
}
