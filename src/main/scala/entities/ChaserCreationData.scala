/*
 * Holds a chaser's spawn position, angle and ID, with a fresh network ID by default.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R

/**
 * The default ID is computed again for each instance that omits it.
 */
case class ChaserCreationData(position:Vector2R, angle: Float, entityID: EntityID = createNetworkID()) extends  EntityCreationData {
  private def this() = this(null, -1, new EntityID(-1))
}
