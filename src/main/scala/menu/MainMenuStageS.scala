/*
 * Main menu stage that runs on variable time. create centres the menu window in the root table and
 * adds the options window it opens directly onto the stage. Screen resizes are passed on to the
 * options window as well.
 */
package menu

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import ecs.VariableTimeData
import ecs.messaging.MessageManager
import systems.BaseStageS
import ui.{MainMenuWindow, OptionsWindow}
import zenrelia.general.MultiInput

/**
 * The main menu's stage: the menu window, and the options window that it opens over it.
 */
class MainMenuStageS(input: MultiInput, sb: SpriteBatch, mm: MessageManager)
  extends BaseStageS[VariableTimeData](input, sb, mm) {

  private val optionsWindow = new OptionsWindow(mm)
  private val mainMenuWindow = new MainMenuWindow(mm, optionsWindow)

  def create(root: Table): Unit = {
    root.add(mainMenuWindow).expand().center()
    stage.addActor(optionsWindow)
  }

  override def onResizeScreen(width: Int, height: Int): Unit = {
    super.onResizeScreen(width, height)
    optionsWindow.onResize(width, height)
  }
}
