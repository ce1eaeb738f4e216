/*
 * Lays out the map-selection screen: create fills the given root table with a Back button and a
 * MapInfoWindow side by side. Clicking Back only pushes a BacktoMainMenuM message to the message
 * manager.
 */
package mapselect.systems

import ecs.VariableTimeData
import ecs.messaging.{Message, MessageManager}
import mapselect.MapSelection
import mapselect.systems.MapSelectStageS.BacktoMainMenuM
import zenrelia.general.MultiInput
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.kotcrab.vis.ui.widget.{VisTable, VisTextButton}
import progress.Progress
import systems.BaseStageS
import ui.MapInfoWindow

class MapSelectStageS(input: MultiInput, sb: SpriteBatch, mm: MessageManager, ms: MapSelection,
                      progress: Progress)
  extends BaseStageS[VariableTimeData](input, sb, mm) {

  private val mapInfoWindow = new MapInfoWindow(mm, ms, progress)

  def create(root: Table): Unit = {
    val t = new VisTable
    val backButton = new VisTextButton("Back")
    backButton.addListener(new ClickListener {
      override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
        mm.push(BacktoMainMenuM())
      }
    })



    t.add(backButton).pad(10f).left().bottom().minWidth(100f).minHeight(40f)
    // Second cell of the same row; expand lets the info window take all the space the button
    // leaves.
    t.add(mapInfoWindow).pad(20f).expand().align(20)



    // fill stretches the inner row over the root's whole area.
    root.add(t).expand().fill()
  }
}
object MapSelectStageS {
  /**
   * Carries no data; its type alone signals the return request.
   */
  case class BacktoMainMenuM      () extends Message
}
