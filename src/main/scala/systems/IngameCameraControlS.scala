/*
 * Keeps track of the space key and the mouse wheel through an input adapter. The adapter is added
 * in setup and removed in teardown, and the scroll amount is reset every tick.
 */
package systems

import ecs.ComponentFinder
import com.badlogic.gdx.InputAdapter
import ecs.system.BaseSystem
import ecs.FixedTimeData
import zenrelia.general.MultiInput

class IngameCameraControlS(camera: WorldCamera, input: MultiInput) extends BaseSystem[FixedTimeData] {
  private var scrolledAmount = 0
  private var pressed = false
  
  private val ip = new InputAdapter {
    override def keyDown(keycode: Int) = {
      if(keycode == com.badlogic.gdx.Input.Keys.SPACE) {
        pressed = true
        // Returning true marks the space key as handled. Other keys are passed on.
        true
      } else false 
    }
    override def keyUp(keycode: Int) = {
      if(keycode == com.badlogic.gdx.Input.Keys.SPACE) {
        pressed = false
        true
      } else false
    }
    override def scrolled(amountX: Float, amount: Float) = {
      // The scroll amount is cut to an integer, so 0.5 becomes 0. It is overwritten, not summed.
      scrolledAmount = amount.toInt
      true
    }
  }
  
  override def setup = {
    input.add(ip)
  }
  
  override def teardown = {
    super.teardown
    input.remove(ip)
  }
  
  override def update(td: FixedTimeData, cf: ComponentFinder) = {
    scrolledAmount = 0
  }
}
