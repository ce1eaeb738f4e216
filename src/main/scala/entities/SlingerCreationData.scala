package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * A fresh network ID is drawn whenever entityID is omitted.
 */
case class SlingerCreationData(
  from: Vector2R,
  to: Vector2R,
  speed: Float,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  // No-argument constructor with empty fields and an unset ID
  private def this() = this(null, null, 0.0F, EntityID(-1L))
}
