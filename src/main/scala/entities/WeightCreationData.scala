package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class WeightCreationData(
  position: Vector2R,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  /**
   * The private no-argument constructor leaves position null and the ID at -1.
   */
  private def this() = {
    this(null, EntityID(-1))
  }
}
