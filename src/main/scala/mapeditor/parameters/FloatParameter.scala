/*
 * Float parameter edited with a horizontal slider between min and max in the given steps, with a
 * label beside it showing the current value.
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.{Event, EventListener, Stage}
import com.badlogic.gdx.scenes.scene2d.ui.{Label, Skin, Slider, Table}
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent

class FloatParameter(name: String, initial: Float = 0, min: Float, max: Float, step: Float) extends Parameter(name: String) {
  private var p: Float = initial
  def get: Float = p
  override def createUI(skin: Skin, stage: Stage): Table = {
    val t = new Table
    val label = new Label(p.toString, skin)
    val slider = new Slider(min, max, step, false, skin)
    slider.setValue(p)
    slider.addListener(new EventListener {
      override def handle(e: Event): Boolean = e match {
        // Only change events update the value and count as handled.
        case ce: ChangeEvent =>
          p = slider.getValue
          label.setText(p.toString)
          true
        // Any other event returns false and is left unhandled here.
        case _ => false
      }
    })
    t.add(slider).fillX.expandX.uniformX
    t.add(label).width(100)
    t
  }
}
