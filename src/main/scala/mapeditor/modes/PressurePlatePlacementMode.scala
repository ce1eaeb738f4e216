/*
 * Places a pressure plate at the ground point and angle found under the cursor; like the hero
 * plate mode, its creation data carries no ground entity ID.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.PressurePlateCreationData

class PressurePlatePlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm){
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		PressurePlateCreationData(worldPos, angle)
	}
		
}
