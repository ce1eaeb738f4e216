/*
 * Text parameter edited in a text field; each typed key copies the field's whole text into the
 * stored value, and Escape or Enter releases keyboard focus.
 */
package mapeditor.parameters

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.scenes.scene2d.{InputEvent, InputListener, Stage}
import com.badlogic.gdx.scenes.scene2d.ui.{Skin, Table, TextField}
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener

class StringParameter(name: String, initial: String) extends Parameter(name: String) {
  private var p: String = initial
  def get : String = p
  override def createUI(skin: Skin,stage: Stage): Table = {
    val t = new Table
    val input = new TextField(p.toString, skin)
    input.addListener(new InputListener{
      override def keyDown(event: InputEvent, keycode: Int): Boolean = {
        // The superclass handler runs first; its result is ignored, and this listener decides what
        // to return.
        super.keyDown(event, keycode)
        // Escape drops focus and consumes the key. Enter drops focus too but returns false,
        // so it still propagates.
        if(keycode == Keys.ESCAPE){
          stage.setKeyboardFocus(null)
          true
        } else if(keycode == Keys.ENTER){
          stage.setKeyboardFocus(null)
          false
        } else {
          false
        }
      }
    })
    input.setTextFieldListener(new TextFieldListener{
      override def keyTyped(textField: TextField, c: Char): Unit = {
        // The whole text is read rather than appending c, so the stored value matches the field
        // after every keystroke.
        p = textField.getText
      }
    })
    t.add(input).width(200).height(50).left
    t.add().expandX.fillX.uniformX
    // Building the UI gives this field keyboard focus, so typing goes to it straight away.
    stage.setKeyboardFocus(input)
    t
  }
}
