/*
 * Places a laser on the ground under the cursor, attached to the ground entity by its ID at the
 * surface point and angle found by the shared logic.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.LaserCreationData

class LaserPlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm){
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		LaserCreationData(ground, worldPos, angle, 0)
	}
	
}
