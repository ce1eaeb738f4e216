/*
 * Places a tentacle on the ground under the cursor, taking its facing side and whether it starts
 * hidden from two boolean parameters.
 */
package mapeditor.modes

import mapeditor.MapeditorModeS
import systems.TransformS
import ecs.messaging.MessageManager
import entities.EntityCreator
import entities.EntityCreationData
import zenrelia.math.Vector2R
import entities.TentacleCreationData
import com.badlogic.gdx.math.MathUtils
import mapeditor.parameters.BooleanParameter

class TentaclePlacementMode(physicsS: TransformS, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends OnGroundPlacementMode(physicsS, ec, system, mm){

	private val left = addParameter(new BooleanParameter("left", false))
	private val initiallyHidden = addParameter(new BooleanParameter("Initially hidden", false))
	
	override def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData = {
		// The position is moved half a unit along the surface angle from the hit point; for
		// example, angle 0 at (3, 1) gives (3.5, 1).
		new TentacleCreationData(ground, new Vector2R(worldPos.x +MathUtils.cos(angle) * 0.5f, worldPos.y +MathUtils.sin(angle) * 0.5f), angle, false, initiallyHidden.get, true, left.get)
	}
		
}
