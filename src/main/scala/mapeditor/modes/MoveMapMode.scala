/*
 * Editor mode that only reacts to key releases, nudging the whole map; clicks and rendering do
 * nothing.
 */
package mapeditor.modes

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import components.TransformC
import ecs.Engine
import ecs.messaging.MessageManager
import zenrelia.draw.ShapeDrawer
import systems.Camera

class MoveMapMode(val engine: Engine, val mm:MessageManager) extends MapeditorMode {

  override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
  }

  override def onEnd(): Unit = {

  }

  override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos:Vector2): Unit = {

  }

  override def handleKeyUp(keycode: Int): Unit = {
    // Up arrow shifts every entity up by one unit
    if (keycode == Keys.UP) {
      // Entries are pairs whose second element is the entity, and entities without a TransformC
      // are skipped. Each position gets y plus 1 while its angle is passed back unchanged, so (3,
      // 4) becomes (3, 5).
      engine._getEntities.foreach(x => x._2.compOption[TransformC].foreach(tc => {
        val pos = tc.position
        val angle = tc.angle
        tc.setTransform(new Vector2(pos.x, pos.y + 1), angle)
      }))
    }
  }
}
