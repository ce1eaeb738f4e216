/*
 * Flushes queued sprites before rt.end, so they are drawn into rt and not into the next target.
 */
package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}
import rendering.IRenderTarget

class RenderTargetEndS(rt: IRenderTarget) extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    sb.flush()
    rt.end(sb)
    false
  }
}
