/*
 * Immutable creation data for a ranger: placement and a standalone flag.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * An omitted entityID gets a fresh network ID.
 */
case class RangerCreationData(position: Vector2R, angle: Float,
                    standalone: Boolean, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null, -1f, false, EntityID(-1L))
}
