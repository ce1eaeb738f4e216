/*
 * Editor mode for picking entities: a left click selects at the world position, Delete removes
 * every selected entity with one removal message each, and leaving the mode clears the selection.
 */
package mapeditor.modes

import com.badlogic.gdx.{Gdx, Input}
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import ecs.messaging.MessageManager
import mapeditor.{EntitySelectionS, MapeditorModeS}
import zenrelia.draw.ShapeDrawer
import systems.Camera
import systems.telbelia.EntityAddRemoveS.RemoveEntityM

class SelectMode(val ess: EntitySelectionS, val mm: MessageManager)(implicit val mem: MapeditorModeS) extends MapeditorMode {

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    ess.selectAt(worldPos)
  }

  override def onEnd(): Unit = {
    ess.deselect()
  }

  override def update(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    // Because the key counts as just pressed only once, holding Delete does not resend the
    // messages.
    if(Gdx.input.isKeyJustPressed(Input.Keys.DEL)) {
      ess.getSelected.foreach(x => mm.push(new RemoveEntityM(x.ID)))
    }
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2) {
  }
}
