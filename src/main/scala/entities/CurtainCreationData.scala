package entities

import com.badlogic.gdx.graphics.Color
import ecs.EntityID

case class CurtainCreationData(layer: Int, startColor: Color, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
	/**
	  * Private no-argument constructor with placeholder values (Do not use!)
	  */
	private def this() {
		// startColor is null here, so dereferencing it on such an instance throws.
		this(0, null, new EntityID(-1))
	}
}
