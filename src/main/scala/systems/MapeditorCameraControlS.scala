/*
 * Zooms the editor camera from mouse-wheel input. A listener added to the shared input in setup
 * stores the latest scroll amount. Each update turns its sign into one zoom step.
 */
package systems

import com.badlogic.gdx.InputAdapter
import ecs.system.BaseSystem
import ecs.{ComponentFinder, FixedTimeData}
import zenrelia.general.MultiInput

class MapeditorCameraControlS(camera: WorldCamera, input: MultiInput) extends BaseSystem[FixedTimeData] {

  private var scrolledAmount = 0
  private val ip = new InputAdapter {
    override def scrolled(amountX: Float, amount: Float): Boolean = {
      // Only the last scroll before an update counts, and fractions below 1 truncate to 0, so they
      // cause no zoom.
      scrolledAmount = amount.toInt
      true
    }
  }

  override def setup(): Unit = {
    input.add(ip)
  }

  override def teardown(): Unit = {
    super.teardown()
    input.remove(ip)
  }

  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {

    if (scrolledAmount > 0) {
      camera.zoomOut()
    } else if (scrolledAmount < 0) {
      camera.zoomIn()
    }
    // Clearing the amount limits each stored scroll to a single zoom step.
    scrolledAmount = 0

  }

}
