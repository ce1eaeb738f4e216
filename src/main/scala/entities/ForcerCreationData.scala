/*
 * Immutable creation data for a forcer: placement, size and force.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID fetches a new ID from EntityCreator.createNetworkID.
 */
case class ForcerCreationData(position: Vector2R, angle: Float, size: Vector2R, force: Vector2R,
                    entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null, -1f, null, null, EntityID(-1L))
}
