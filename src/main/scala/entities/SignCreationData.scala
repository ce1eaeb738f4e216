/*
 * Holds a sign's position, text and entity ID, which defaults to a new network ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class SignCreationData(
  position: Vector2R,
  text: String,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  private def this() = {
    this(null, "", EntityID(-1))
  }
}
