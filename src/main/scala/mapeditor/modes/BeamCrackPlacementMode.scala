/*
 * Places a beam crack on the ground under the cursor, using the shared on-ground logic for the
 * surface point, angle and ground entity ID; this mode only builds the creation data.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.BeamCrackCreationData

class BeamCrackPlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm){
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		new BeamCrackCreationData(worldPos, angle, ground)
	}
		
}
