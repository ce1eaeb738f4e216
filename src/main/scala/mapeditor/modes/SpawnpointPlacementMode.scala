/*
 * Places a numbered spawnpoint on the ground under the cursor. The Index parameter's value at
 * click time is stored together with the ground ID, surface point and angle.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import mapeditor.parameters.IntegerParameter
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.SpawnpointCreationData

class SpawnpointPlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm) {

	private val index = addParameter(new IntegerParameter("Index", 0, 0, 20))
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		SpawnpointCreationData(ground, worldPos, angle, index.get)
	}
		
}
