/*
 * Holds creation data for a dummy entity: position, facing angle and entity ID.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

case class DummyCreationData(position:Vector2R, angle: Float, entityID: EntityID = createNetworkID()) extends  EntityCreationData {
  /**
   * Private, so it is reachable only within the class or by reflection.
   */
  private def this() = this(null, -1, new EntityID(-1))
}
