/*
 * Collects typed letters and digits through a listener on MultiInput while set up. update, called
 * with elapsed seconds, clears the text once more than a second passes without a key.
 */
package mapeditor

import com.badlogic.gdx.InputAdapter
import zenrelia.general.MultiInput

/** The letters and digits typed, each within `timeout` seconds of the one before. */
class TimedKeyBuffer(input: MultiInput) {
  private val timeout = 1f
  private val buffer = new StringBuilder
  private var sinceLastKey = 0f
  private val listener = new InputAdapter {
    override def keyTyped(c: Char): Boolean = {
      if (Character.isLetterOrDigit(c)) { buffer.append(c); sinceLastKey = 0f }
      // Returns false so that later listeners still get the key.
      false
    }
  }

  def setup(): Unit = input.add(listener)
  def tearDown(): Unit = input.remove(listener)

  def update(dt: Float): Unit = {
    sinceLastKey += dt
    // The check is strict, so exactly one second keeps the text. For example, updates of 0.4, 0.4
    // and 0.4 give 1.2 and clear it.
    if (sinceLastKey > timeout) buffer.clear()
  }

  def getCurrent: String = buffer.toString
}
