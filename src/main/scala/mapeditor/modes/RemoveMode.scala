/*
 * Editor mode in which a left click deletes one entity, reusing the selection system to find what
 * lies under the cursor.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import ecs.messaging.MessageManager
import mapeditor.{EntitySelectionS, MapeditorModeS}
import zenrelia.draw.ShapeDrawer
import systems.Camera
import systems.telbelia.EntityAddRemoveS.RemoveEntityM

class RemoveMode(val ess: EntitySelectionS, val mm: MessageManager)(implicit val mem: MapeditorModeS) extends MapeditorMode {

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    ess.selectAt(worldPos)
    // Only the first selected entity is removed, and nothing is sent if the click selected
    // nothing.
    ess.getSelected.headOption.foreach(x => mm.push(new RemoveEntityM(x.ID)))
    ess.deselect()
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2) {
  }
}
