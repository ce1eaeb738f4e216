package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID draws a fresh network ID per instance; copy keeps it.
 */
case class HomingMissileCreationData(
  position: Vector2R,
  dir: Float,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  // No-argument constructor with empty fields and an unset ID
  private def this() = this(null, 0.0F, EntityID(-1L))
}
