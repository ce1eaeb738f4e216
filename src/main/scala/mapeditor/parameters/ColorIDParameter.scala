/*
 * Player-colour parameter chosen with an integer slider from 0 to 2; get maps the chosen index to
 * a ColorID from PlayerColors and returns its value.
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.{Event, EventListener, Stage}
import com.badlogic.gdx.scenes.scene2d.ui.{Label, Skin, Slider, Table}
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent
import team.{ColorID, PlayerColors}

class ColorIDParameter(name: String) extends Parameter(name: String) {
  /**
   * Starts at index 1, so get returns COLOR_ID1's value until the slider is moved.
   */
  private var p: Int = 1
  private val hookableLookup: Map[Int, ColorID] = Map(0 -> PlayerColors.COLOR_ID0,1 -> PlayerColors.COLOR_ID1,2 -> PlayerColors.COLOR_ID2)
  /**
   * The map has exactly the slider's indices 0 to 2 as keys, so the lookup has an entry for every
   * rounded slider value.
   */
  def get: Int = hookableLookup.get(p).get.value
  override def createUI(skin: Skin, stage: Stage): Table = {
    val t = new Table
    val label = new Label(p.toString, skin)
    val slider = new Slider(0, 2, 1, false, skin)
    slider.setValue(p)
    slider.addListener(new EventListener {
      override def handle(e: Event): Boolean = e match {
        case ce: ChangeEvent =>
          p = Math.round(slider.getValue)
          label.setText(p.toString)
          true
        case _ => false
      }
    })
    t.add(slider).fillX.expandX.uniformX
    t.add(label).width(100)
    t
  }
}
