package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * The default ID is evaluated per instance, never shared between instances.
 */
case class HomingMissileLauncherCreationData(position: Vector2R, standalone: Boolean, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  // Empty instance with an unset entity ID
  private def this() = this(null, false, EntityID(-1L))
}
