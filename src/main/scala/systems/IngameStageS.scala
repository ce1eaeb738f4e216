/*
 * Shows and hides the in-game menu window on a scene2d stage. Escape pushes an open or close
 * message according to whether the window is visible. The same tick, the system consumes those
 * messages to change the window's visibility. This lets other code open or close the menu by
 * pushing the same messages.
 */
package systems

import ecs._
import ecs.messaging.MessageManager
import scala.collection.JavaConversions._
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d._
import com.badlogic.gdx.scenes.scene2d.ui.Table
import _root_.ui.IngameWindow
import zenrelia.general.MultiInput
import zenrelia.general.InputUtils

object IngameStageS {
  /**
   * Messages that ask for the menu to be shown or hidden.
   */
  case class OpenIngameMenu() extends ecs.messaging.Message
  case class CloseIngameMenu() extends ecs.messaging.Message
}
class IngameStageS(input: MultiInput, sb: SpriteBatch, mm: MessageManager) extends BaseStageS[FixedTimeData](input, sb, mm) {
  import IngameStageS._
  
  private val window = new IngameWindow(mm)
  
  def create(root: Table) = {
    root.add(window).pad(0).expand.align(1)
    // Each handler reports the event as handled only while the window is visible, so input passes
    // through when the menu is closed.
    stage.addListener(new InputListener {
      override def keyDown(event: InputEvent, keycode: Int): Boolean = window.isVisible()
      override def keyUp(event: InputEvent, keycode: Int): Boolean = window.isVisible()
      override def mouseMoved(event: InputEvent, x: Float,y: Float): Boolean = window.isVisible()
      override def touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) = if(window.isVisible()) {}
      override def touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean = window.isVisible()
      override def touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) = if(window.isVisible()) {}
    })
  }
  
  override def update(td: FixedTimeData, cf: ComponentFinder) = {
    super.update(td, cf)
    if(InputUtils.isKeyReleased(com.badlogic.gdx.Input.Keys.ESCAPE)) {
      // The key toggles the menu through messages, not by setting visibility directly.
      if(window.isVisible) mm.push(CloseIngameMenu()) else mm.push(OpenIngameMenu())
    }
    
    // Open messages are handled before close messages. If both arrive in one tick, the window ends
    // up hidden.
    mm.consumeAll[OpenIngameMenu].foreach { m =>
      window.setVisible(true)
    }
    mm.consumeAll[CloseIngameMenu].foreach { m =>
      window.setVisible(false)
    }
  }
  
}
