/*
 * Places an initial spawnpoint on the ground under the cursor, recording the ground entity's ID
 * along with the surface point and angle found by the shared on-ground logic.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.InitialSpawnpointCreationData

class InitialSpawnpointPlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm) {
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		InitialSpawnpointCreationData(ground, worldPos, angle)
	}
		
}
