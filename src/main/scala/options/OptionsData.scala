/*
 * Holds the settings as immutable case classes: the graphics mode, and the keyboard and mouse
 * bindings kept as a list of control name, device flag and code. Lookups match a control's
 * toString against the stored names. The fits methods compare an incoming code with the bound key
 * or button, and getDescription passes the first match to Options.getControlString.
 */
package options
import control.IInput.Controls

case class OptionsData(graphics: GraphicsOptionsData, input: InputOptionsData)
case class GraphicsOptionsData(width: Int, height: Int, bits: Int, refreshRate: Int, fullscreen: Boolean, borderless: Boolean)
case class InputOptionsData(keyboardMouse: KeyboardMouseInputOptionsData)

case class KeyboardMouseInput(control: String, keyboard: Boolean, code: Int)
case class KeyboardMouseInputOptionsData(controls: List[KeyboardMouseInput]) {
  // Mouse button code bound to the control, or -1 if none
  private def toButton(control: Controls) : Int = {
    // If several entries match, find returns the first, so later duplicates are ignored.
    controls.find((p: KeyboardMouseInput) => { !p.keyboard && p.control.equals(control.toString)
    }).fold(-1)(_.code)
  }

  // Key code bound to the control, or -1 if none
  private def toKey(control: Controls): Int = {
    controls.find((p: KeyboardMouseInput) => { p.keyboard && p.control.equals(control.toString)
    }).fold(-1)(_.code)
  }

  /**
   * The keyboard flag picks which binding must match; for example, keyboard=true with code 32 is
   * true only if the control's key code is 32.
   */
  def fitsControl(control: Controls, keyboard: Boolean, code: Int) : Boolean = {
    (code == toButton(control) && !keyboard) || (code == toKey(control) && keyboard)
  }

  def fitsKeyboardControl(control: Controls, code: Int): Boolean = {
    code == toKey(control)
  }
  def fitsMouseButtonControl(control: Controls, code: Int): Boolean = {
    code == toButton(control)
  }

  /**
   * Unlike toKey and toButton, this ignores the device flag, so the first binding on either device
   * is described, and None is passed when the control has no binding.
   */
  def getDescription(control: Controls, notFoundString: String, shortenMouseButton: Boolean): String = {
    Options.getControlString(controls.find(p => { p.control.equals(control.toString) }), notFoundString, shortenMouseButton)
  }
}
