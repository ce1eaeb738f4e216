/*
 * Carries the values needed to create an entity tied to a parent entity, given as a position,
 * direction, side flag, width and hook list.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * The default entityID is evaluated on each construction, so each instance built without an ID
 * calls createNetworkID again.
 */
case class EdgeImpulseCreationData(
  parentID: EntityID,
  position: Vector2R,
  dir: Float,
  right: Boolean,
  width: Float,
  hookableBy: List[Int],
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  // No-argument constructor with empty fields and unset IDs
  private def this() = this(EntityID(-1L), null, 0.0F, false, 0.0F, null, EntityID(-1L))
}
