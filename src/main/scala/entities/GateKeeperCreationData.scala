/*
 * Creation data holding a position, angle and entity ID; omitting the ID draws a fresh network ID.
 */
package entities

import zenrelia.math.Vector2R
import ecs._

case class GateKeeperCreationData(
  position: Vector2R,
  angle: Float,
  entityID: EntityID = EntityCreator.createNetworkID())
extends EntityCreationData {

  private def this() = this(null, -1, EntityID(-1)) // no-argument constructor with placeholder values
}
