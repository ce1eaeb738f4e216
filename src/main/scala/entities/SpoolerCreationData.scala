/*
 * Creation data for a spooler entity: its parent, position and angle.
 */
package entities

import ecs._
import zenrelia.math.Vector2R

case class SpoolerCreationData(parentID: EntityID, position: Vector2R, angle: Float, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * This argument-free constructor sets both IDs and the angle to -1 and the position to null.
   */
  private def this() =this(EntityID(-1), null, -1, EntityID(-1))
}
