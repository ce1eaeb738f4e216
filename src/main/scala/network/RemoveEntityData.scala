package network

import ecs._

/**
 * networkID is a val, so the entity id is fixed once constructed.
 */
class RemoveEntityData(val networkID: EntityID) {
	private def this() = this(new EntityID(-1L)) //no-arg constructor with a placeholder id
}
