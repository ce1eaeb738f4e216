/*
 * Builds the pause window. Each button click is only turned into a message pushed onto the shared
 * MessageManager, so the window itself neither hides nor changes screens when clicked. The buttons
 * are stacked top to bottom as exit, restart and resume, and the window starts hidden and
 * unmovable.
 */
package ui

import com.badlogic.gdx.scenes.scene2d._
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.kotcrab.vis.ui.widget.{VisTextButton, VisWindow}
import ecs.messaging.MessageManager
import screens.{ChangeToMapSelectScreenM, RestartMapM}
import systems.IngameStageS

/** A pop-up window that is shown when the user presses the pause button while playing a level
  *
  *
  * @param mm the [[MessageManager]] of the world
  */
class IngameWindow(mm: MessageManager) extends VisWindow("Pause"){
  val resumeButton = new VisTextButton("resume")
  resumeButton.addListener(new ClickListener{
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      // This does not call setVisible(false). Closing depends on whoever handles CloseIngameMenu.
      mm.push(IngameStageS.CloseIngameMenu())
    }
  })

  val restartButton = new VisTextButton("restart")
  restartButton.addListener(new ClickListener{
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      mm.push(RestartMapM())
    }
  })

  val exitButton = new VisTextButton("exit to planet")
  exitButton.addListener(new ClickListener{
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      mm.push(ChangeToMapSelectScreenM(select = true))
    }
  })

  // Each row() ends a table row, so the order of these add calls sets the vertical order. pack
  // then sizes the window to fit the minimum sizes.
  add(exitButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  add(restartButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  add(resumeButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  pack()


  setMovable(false)
  setVisible(false)
  // Returning true marks the touch as handled, and this listener then receives the matching drag
  // and touchUp events.
  addListener(new InputListener() {
    override def touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean = {
      super.touchDown(event, x, y, pointer, button)
      true
    }
  })

  /**
   * Only defers to VisWindow and adds no per-frame behaviour.
   */
  override def act(delta:Float): Unit ={
    super.act(delta)
  }
}
