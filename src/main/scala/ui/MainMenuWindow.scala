/*
 * Builds the start screen menu as a visible, unmovable window with three stacked buttons. Play and
 * exit push GoToMapSelectM and ExitGameM onto the MessageManager for other code to handle, while
 * options opens the given OptionsWindow directly.
 */
package ui

import com.badlogic.gdx.scenes.scene2d.{InputEvent, InputListener}
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.kotcrab.vis.ui.widget.{VisTextButton, VisWindow}
import ecs.messaging.{Message, MessageManager}


object MainMenuWindow{
  /**
   * These carry no data, so a receiver tells them apart only by their type.
   */
  case class GoToMapSelectM() extends Message
  case class ExitGameM() extends Message
}

/** The window used on the start screen
  *
  * @param mm MessageManager of the world
  * @param ow the OptionsWindow
  */
class MainMenuWindow(mm: MessageManager, ow: OptionsWindow) extends VisWindow(""){
  val playButton = new VisTextButton("play")
  playButton.addListener(new ClickListener{
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      mm.push(MainMenuWindow.GoToMapSelectM())
    }
  })

  val optionsButton = new VisTextButton("options")
  optionsButton.addListener(new ClickListener{
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      // Unlike the other two buttons, this acts at once instead of sending a message.
      ow.open()
    }
  })

  val exitButton = new VisTextButton("exit")
  exitButton.addListener(new ClickListener {
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      mm.push(MainMenuWindow.ExitGameM())
    }
  })

  add(playButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  add(optionsButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  add(exitButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()
  pack()

  setMovable(false)
  setVisible(true)
  // Returning true marks touches on the window as handled, so this listener also receives the
  // matching drag and touchUp events.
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
