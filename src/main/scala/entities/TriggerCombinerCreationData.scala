/*
 * Creation data for a trigger combiner, holding a position and an entity ID.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class TriggerCombinerCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID())
  extends EntityCreationData {

  /**
   * The no-argument constructor uses a null position and ID -1.
   */
  private def this() = this(null, new EntityID(-1L))
}
