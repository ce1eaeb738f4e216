/*
 * Lets the user click an entity to copy its ID to the system clipboard, and shows the last picked
 * ID beside the cursor. Picking goes through the shared selection system, which is cleared
 * straight away so this mode leaves no selection behind.
 */
package mapeditor.modes

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import ecs.EntityID
import ecs.messaging.MessageManager
import mapeditor.{EntitySelectionS, MapeditorModeS}
import zenrelia.assets.MBitmapFontCache
import zenrelia.draw.DU
import zenrelia.draw.ShapeDrawer
import systems.Camera

class EntityIDMode(val ess:EntitySelectionS, val mm:MessageManager, val mem:MapeditorModeS) extends MapeditorMode {
  private def font = MBitmapFontCache.get("arial.ttf", 18)
  font.get.setColor(Color.WHITE)
  /**
   * Last copied ID, drawn by render; it reads 0 until a click finds an entity.
   */
  var cur:EntityID = new EntityID(0)

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    ess.selectAt(worldPos)
    // Copy the clicked entity's ID to the clipboard as a Long literal
    ess.getSelected.headOption.foreach(x => {
      cur = x.ID
      val selection = new StringSelection(x.ID.toString + "L")
      val clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
      clipboard.setContents(selection, selection)
    })
    ess.deselect()
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos:Vector2): Unit = {
    // Mouse pixels are shifted to a centre-origin frame with y flipped, then raised by 20 so the
    // text sits above the cursor.
    DU.drawText(sb, font.get, cur.toString, mousePos.x - Gdx.graphics.getWidth/2,
      Gdx.graphics.getHeight/2 - mousePos.y + 20, 8)
  }
}
