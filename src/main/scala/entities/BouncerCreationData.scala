package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * Omitting entityID calls createNetworkID() again for every new instance.
 */
case class BouncerCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
	/**
	  * Private no-argument constructor with placeholder values (Do not use!)
	  */
	private def this() {
		this(null, new EntityID(-1))
	}
}
