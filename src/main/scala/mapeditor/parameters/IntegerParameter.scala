/*
 * Integer parameter edited with a slider from min to max in steps of one; each change rounds the
 * slider value into the stored Int and shows it in the label beside the slider.
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.ui.{Label, Skin, Slider, Table}
import com.badlogic.gdx.scenes.scene2d.{Event, EventListener, Stage}
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent

class IntegerParameter(name: String, initial: Int = 0, min: Int, max: Int) extends Parameter(name: String) {
  private var p: Int = initial
  def get : Int = p
  override def createUI(skin: Skin, stage: Stage): Table = {
    val t = new Table
    val label = new Label(p.toString, skin)
    val slider = new Slider(min, max , 1, false, skin)
    slider.setValue(p)
    slider.addListener(new EventListener {
      override def handle(e: Event): Boolean = e match {
        case ce: ChangeEvent =>
          // The slider reports floats, so 2.9999 rounds to 3 rather than truncating to 2.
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
