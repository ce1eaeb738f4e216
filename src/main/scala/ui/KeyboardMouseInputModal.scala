/*
 * Captures one key or mouse button for a control binding. activate shows the modal with a prompt
 * and stores the control and callback. The input listener records a press, and the next act call
 * hands the result to the callback, hides the window and clears the flag. Escape yields None,
 * which means the assignment is cancelled.
 */
package ui

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.scenes.scene2d.{InputEvent, InputListener}
import com.kotcrab.vis.ui.widget.{VisLabel, VisWindow}
import control.IInput.Controls
import options.KeyboardMouseInput

class KeyboardMouseInputModal extends VisWindow(""){
  setModal(true)
  setVisible(false)
  private val label = new VisLabel("")
  private val label2 = new VisLabel("Press [Escape] to cancel")
  add(label).row()
  add(label2)
  pad(30)
  pack()
  private var result: Option[KeyboardMouseInput] = None
  /**
   * Set by the listener and cleared in act, so the callback runs once per press, on the next
   * frame.
   */
  private var done = false
  private var control: Controls = _
  private var callback: Option[KeyboardMouseInput] => Unit = _

  addListener(new InputListener() {
    override def keyDown(event: InputEvent, keycode: Int): Boolean = {
      println("Key down: "+ keycode)
      // Escape cancels the assignment
      if(keycode == Keys.ESCAPE){
        result = None
      }else{
        // The stored name is the Controls value's toString. keyboard = true marks the code as a
        // key code.
        result = Some(KeyboardMouseInput(control.toString, keyboard = true, keycode))
      }
      done = true
      true
    }
    
    override def touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean = {
      println("Touch down: "+ button)
      // Any mouse button is accepted, and its index is stored as the code.
      result = Some(KeyboardMouseInput(control.toString, keyboard = false, button))
      done = true
      true
    }

  })

  override def act(delta: Float): Unit ={
    super.act(delta)
    if(done){
      callback(result)
      setVisible(false)
      done = false
    }
  }

  /**
   * control and callback stay unset until this runs.
   */
  def activate(c: Controls, cb: Option[KeyboardMouseInput] => Unit): Unit ={
    setVisible(true)
    done = false
    result = None
    control = c
    callback = cb
    label.setText("Press keyboard or mouse button to assign control for "+ c.toString)
    pack()
  }
}
