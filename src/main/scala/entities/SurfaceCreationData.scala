package entities

import ecs.EntityID

/**
 * Each construction without an entityID makes its own createNetworkID() call.
 */
case class SurfaceCreationData(min: Float, max: Float, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
	/**
	  * Private no-argument constructor with placeholder values (Do not use!)
	  */
	private def this() {
		this(0, 0, new EntityID(-1))
	}
}
