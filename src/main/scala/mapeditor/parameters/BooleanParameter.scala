/*
 * Editable on/off parameter shown as a button labelled with the current value; each click flips
 * the stored flag and relabels the button, and get reads the flag.
 */
package mapeditor.parameters

import com.badlogic.gdx.scenes.scene2d.{InputEvent, Stage}
import com.badlogic.gdx.scenes.scene2d.ui.{Skin, Table, TextButton}
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class BooleanParameter(name: String, initial: Boolean) extends Parameter(name: String) {
  private var p: Boolean = initial
  def get : Boolean = p
  override def createUI(skin: Skin,stage: Stage): Table = {
    val t = new Table
    val button = new TextButton(p.toString, skin)
    button.addListener(new ClickListener(){
      override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
        p = !p
        button.setText(p.toString)
      }
    })
    t.add(button).width(100).left
    // The empty cell takes the leftover width, so the button stays left-aligned.
    t.add().expandX.fillX.uniformX
    t
  }
}
