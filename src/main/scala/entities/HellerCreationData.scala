/*
 * Creation data with a position and entity ID; each instance built without an ID gets a new one.
 */
package entities

import zenrelia.math.Vector2R
import ecs._

case class HellerCreationData(
  position: Vector2R,
  entityID: EntityID = EntityCreator.createNetworkID())
extends EntityCreationData {

  private def this() = this(null, EntityID(-1)) // no-argument constructor with placeholder values
}
