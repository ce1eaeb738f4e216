package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class BlockerCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
	/**
	  * Private no-argument constructor with placeholder values (Do not use!)
	  */
	private def this() {
		// Position here is null, so dereferencing it on such an instance throws.
		this(null, new EntityID(-1))
	}
}
