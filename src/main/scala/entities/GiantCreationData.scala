/*
 * Creation data for a giant: position, whether it has defenses, and network entity ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class GiantCreationData(position: Vector2R, hasDefenses: Boolean, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  /**
   * Argument-free form: null position, no defenses, ID -1; no network ID is generated.
   */
  private def this() = this(null, false, EntityID(-1L))
}
