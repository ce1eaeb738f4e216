/*
 * Editor mode that ignores clicks and, when key code 66 is released, pushes a map-change message
 * carrying the current name parameter; it reports "x" as its key.
 */
package mapeditor.modes

import mapeditor.parameters.StringParameter
import com.badlogic.gdx.math.{Vector2 => Vector2}
import mapeditor.EntitySelectionS
import ecs.messaging.MessageManager
import screens.ChangeMapM
import mapeditor.MapeditorModeS

class ChangeMapMode(val ess: EntitySelectionS, val mm: MessageManager, val mem: MapeditorModeS) extends PlacementMode {

	/**
	 * Starts empty, and whatever it holds at key release is sent unchanged.
	 */
	val name = addParameter(new StringParameter("name", ""));
	
	override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
	}
	
	override def handleKeyUp(key: Int): Unit ={
		if (key == 66) {
			mm.push(ChangeMapM(name.get));
		}
	}
	
	override def getKey = "x";
}
