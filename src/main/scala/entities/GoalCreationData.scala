/*
 * Creation data for a goal: its position and network entity ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * If entityID is omitted, each instance calls createNetworkID for a fresh ID.
 */
case class GoalCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null, EntityID(-1L))
}
