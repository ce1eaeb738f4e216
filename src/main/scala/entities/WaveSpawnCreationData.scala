/*
 * Creation data pairing a position with an Int index and an entity ID, drawn fresh from
 * EntityCreator when omitted.
 */
package entities

import zenrelia.math.Vector2R
import ecs._

case class WaveSpawnCreationData(
  position: Vector2R, 
  index: Int, 
  entityID: EntityID = EntityCreator.createNetworkID())
extends EntityCreationData {

  private def this() = this(null, -1, EntityID(-1)) // no-argument constructor with placeholder values
}
