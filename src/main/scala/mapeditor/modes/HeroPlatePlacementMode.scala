/*
 * Places a hero plate at the ground point and angle found under the cursor, tagged with the color
 * chosen in the Color parameter.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.HeroPlateCreationData
import mapeditor.parameters.ColorIDParameter

class HeroPlatePlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm){

	private val color = addParameter(new ColorIDParameter("Color"))
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		// The color is read when the click happens, so changing the parameter only affects later
		// placements.
		new HeroPlateCreationData(worldPos, angle, new team.ColorID(color.get))
	}
		
}
