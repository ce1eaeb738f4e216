/*
 * Creation data for a laser entity: its parent, position, angle and angle spread.
 */
package entities

import ecs._
import zenrelia.math.Vector2R

/**
 * Each instance built without an entityID calls createNetworkID again and gets its own ID.
 */
case class LaserCreationData(parentID: EntityID, position: Vector2R, angle: Float, angleSpread: Float, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() =this(EntityID(-1), null, -1, -1, EntityID(-1))
}
