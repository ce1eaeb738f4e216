/*
 * Runs a scene2d Stage as an engine system. Setup builds a full-screen root Table, adds the stage
 * at index 0 of the shared MultiInput and passes the table to create, which subclasses fill. Each
 * update advances the stage's actors by the variable delta, or by Config.FixedDT for fixed
 * updates. The inner StageRenderS draws the stage. Teardown disposes the stage and removes it from
 * input, and resizing updates the screen viewport.
 */
package systems

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.viewport.ScreenViewport
import config.Config
import ecs.messaging.MessageManager
import ecs.{ComponentFinder, TimeData, VariableTimeData}
import ecs.system.BaseSystem
import zenrelia.general.MultiInput
import ecs.FixedTimeData
import systems.lannonia.BaseRenderSubSystem

abstract class BaseStageS[TD <: TimeData](val input: MultiInput, sb: SpriteBatch,
                                                   mm: MessageManager, debug: Boolean = false)
  extends BaseSystem[TD] {
  private val camera = new OrthographicCamera()
  private val viewport = new ScreenViewport(camera)

  val stage = new Stage(viewport, sb)

  override def setup(): Unit = {
    super.setup()

    val root = new Table
    root.setFillParent(true)
    stage.addActor(root)

    input.add(0, stage)
    create(root)

    if(debug)
      root.debugAll()
  }

  def create(root: Table): Unit

  override def update(td: TD, cf: ComponentFinder): Unit = {
    td match {
      case vtd: VariableTimeData =>
        stage.act(vtd.dt)
      case ftd: FixedTimeData =>
        stage.act(Config.FixedDT)
    }
  }

  override def teardown() = {
    super.teardown()
    stage.dispose()
    input.remove(stage)
  }

  override def onResizeScreen(width: Int, height: Int): Unit = {
    super.onResizeScreen(width, height)
    // Passing true recentres the camera on the new screen size.
    stage.getViewport.update(width, height, true)
  }

  class StageRenderS extends BaseRenderSubSystem {
    override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
      stage.draw()
      false
    }
  }
}
