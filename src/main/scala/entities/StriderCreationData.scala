/*
 * Strider creation data has only a position, with no parent or angle.
 */
package entities

import zenrelia.math.Vector2R

import ecs._

case class StriderCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Builds an instance with a null position and an entity ID of -1.
   */
  private def this() =this(null, EntityID(-1))
}
