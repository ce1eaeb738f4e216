/*
 * Creation data holding a position and an entity ID, which defaults to a fresh network ID per
 * instance.
 */
package entities

import zenrelia.math.Vector2R
import ecs._

case class BlowerCreationData(
  position: Vector2R, 
  entityID: EntityID = EntityCreator.createNetworkID())
extends EntityCreationData {

  private def this() = this(null, EntityID(-1)) // no-argument constructor with placeholder values
}
