/*
 * Places a forcer entity over the box drawn with the three-point box tool, then pushes an add
 * message for each entity the creator returns.
 */
package mapeditor.modes

import com.badlogic.gdx.math.{Vector2 => Vector2}
import zenrelia.math.Vector2R
import mapeditor.parameters.FloatParameter
import entities.EntityCreator
import entities.ForcerCreationData
import systems.Camera
import ecs.messaging.MessageManager
import com.badlogic.gdx.math.MathUtils
import systems.telbelia.EntityAddRemoveS
import mapeditor.MapeditorModeS

class ForcerPlacementMode(camera: Camera, ec: EntityCreator, system: MapeditorModeS, mm: MessageManager) extends BoxPlacementMode(camera){

	private val force = addParameter(new FloatParameter("Force", 20, 10, 100, 1));
	
	override def place(start: Vector2, end: Vector2, center: Vector2, size: Vector2, angle: Float): Unit = {
		// The force vector points along the box angle in radians, with the parameter's value as
		// its length; for example, angle 0 and force 20 give (20, 0).
		val f = new Vector2R(MathUtils.cos(angle) * force.get, MathUtils.sin(angle) * force.get);
		val ed = new ForcerCreationData(new Vector2R(center), angle, new Vector2R(size), f);
		val e = ec.createEntities(ed);
		e.foreach(entity => mm.push(new EntityAddRemoveS.AddEntityM(entity)));
	}
	
	
}
