/*
 * Runs the main menu on its own ECS engine: setup registers a camera, the menu stage and a
 * renderer. Update steps the engine, then reads messages that the stage posts into the shared
 * message manager to pick the next screen. Returning this keeps the menu showing.
 */
package screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import com.minozo.hook.ICrossPlatformAdapter
import config.Config
import ecs.Engine
import ecs.messaging.MessageManager
import menu.MainMenuStageS
import zenrelia.draw.ShapeDrawer
import zenrelia.general.MultiInput
import zenrelia.screen.Screen
import progress.Progress
import rendering.ShapeBatch
import systems.lannonia.RenderS
import systems.ScreenCameraS
import ui.MainMenuWindow.{ExitGameM, GoToMapSelectM}
import utils.MyDecalGroupStrategy

class MainMenuScreen(sb : SpriteBatch, cpa : ICrossPlatformAdapter, input : MultiInput) extends BaseScreen(cpa) {
  private val engine = new Engine(Config.FixedDT, "MainMenu", 0L)
  private val mm = new MessageManager

  private val screenCamera = new ScreenCameraS

  /**
   * Declared after screenCamera because it reads that camera's internal camera while it is built.
   */
  private val db = new DecalBatch(new MyDecalGroupStrategy(sb.getShader, screenCamera.getInternalCamera))
  private val sd = new ShapeDrawer
  private val shb = new ShapeBatch(sb, sd)

  override def update(sb: SpriteBatch, dt: Float): Screen = {
    cpa.setHWCursorVisible(true)

    engine.update(dt, mm)

    // Checked before the menu messages, so F2 wins over a pending menu action in the same frame.
    if (Gdx.input.isKeyJustPressed(Keys.F2)) return new MainMenuScreen(sb, cpa, input) // hot reload main menu screen

    mm.consumeAllGetLatest[GoToMapSelectM].foreach { _ =>
      return new MapSelectScreen(sb, cpa, input, new Progress("test"), None, false)
    }
    mm.consumeAllGetLatest[ExitGameM].foreach { _ =>
      // Returning inside foreach leaves update itself, and exit is signalled by null instead of a
      // screen.
      return null
    }

    this
  }

  override def setup(sb : SpriteBatch): Unit = {
    engine.addVariableSystem(screenCamera)

    val stage = engine.addVariableSystem(new MainMenuStageS(input, sb, mm))

    // StageRenderS is an inner class of that stage instance, so the stage must be created first.
    engine.addVariableSystem(new RenderS(sb, shb, db, screenCamera, List(new stage.StageRenderS), false))
  }

  def onResize(width : Int, height : Int): Unit = {
    engine.onResizeScreen(width, height)
  }

  override def cleanup(): Unit = {
    engine.teardown()
  }
}
