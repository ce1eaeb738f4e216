/*
 * Drag tool: a press picks the entity under the cursor, each update moves it to the cursor, and
 * the click that follows drops it. The shared selection is cleared after picking, so only the
 * private field holds the grabbed entity.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import components.TransformC
import ecs.Engine
import ecs.Entity
import ecs.messaging.MessageManager
import mapeditor.EntitySelectionS
import zenrelia.draw.ShapeDrawer
import systems.Camera

class MoveMode(val ess:EntitySelectionS, val engine: Engine, val mm:MessageManager) extends MapeditorMode {

  private var selected:Option[Entity] = None

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    selected = None
  }

  override def handleLeftPress(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    ess.selectAt(worldPos)
    selected = ess.getSelected
    ess.deselect()
  }

  override def update(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
    selected.foreach(s => s.compOption[TransformC].foreach(tc => {
      // Passes a new copy rather than worldPos itself; with nothing grabbed or no TransformC,
      // nothing moves.
      tc.setPosition(new Vector2(worldPos))
    }))
  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos:Vector2): Unit = {

  }
}
