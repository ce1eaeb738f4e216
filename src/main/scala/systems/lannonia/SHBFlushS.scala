package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}
import rendering.ShapeBatch

/**
 * Draws the shapes queued in shb with this render system's camera.
 */
class SHBFlushS(shb: ShapeBatch, disableDepthTesting: Boolean) extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    shb.flush(camera.getInternalCamera, disableDepthTesting)
    false
  }
}
