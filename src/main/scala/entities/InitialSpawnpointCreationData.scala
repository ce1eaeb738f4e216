/*
 * Bundles a spawnpoint's parent, position and angle, and gets a new network ID unless one is
 * given.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class InitialSpawnpointCreationData(
    parentID: EntityID,
    position: Vector2R,
    angle: Float,
    entityID: EntityID = EntityCreator.createNetworkID())
    extends EntityCreationData {

  /**
   * Private no-argument form fills every field with -1 or a null position.
   */
  private def this() = this(EntityID(-1L), null, -1.0f, EntityID(-1L))
}
