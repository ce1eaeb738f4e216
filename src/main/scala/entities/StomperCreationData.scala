/*
 * Creation data for a stomper entity: its parent, position and angle.
 */
package entities

import zenrelia.math.Vector2R

import ecs._

/**
 * Each instance built without an entityID calls createNetworkID again and gets its own ID.
 */
case class StomperCreationData(parentID: EntityID, position: Vector2R, angle: Float, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() =this(EntityID(-1), null, -1, EntityID(-1))
}
