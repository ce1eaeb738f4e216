/*
 * Editor mode, bound to the q key, that sets the map's spawn point: a left click pushes a save-map
 * message carrying the clicked world position as spawn info.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import ecs.messaging.MessageManager
import mapeditor.MapSaveS.SaveMapM
import mapeditor.{EntitySelectionS, MapeditorModeS}
import zenrelia.draw.ShapeDrawer
import screens.SpawnInfo
import systems.Camera

class SpawnMode(val ess: EntitySelectionS, val mm: MessageManager)(implicit val mem: MapeditorModeS) extends MapeditorMode {

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    // A new Vector2 copies the coordinates, so the message holds its own vector instead of sharing
    // worldPos.
    mm.push(new SaveMapM(Some(SpawnInfo(Some(new Vector2(worldPos)), None))))
  } 

  override def onEnd(): Unit = {
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2) {
  }

  override def getKey: String = "q"
}
