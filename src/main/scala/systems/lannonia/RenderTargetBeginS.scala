package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}
import rendering.IRenderTarget

/**
 * Sends what follows, up to RenderTargetEndS, into rt; sprites queued before still go to the
 * previous target.
 */
class RenderTargetBeginS(rt: IRenderTarget, clear: Boolean) extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    sb.flush()
    rt.begin(sb, clear)
    false
  }
}
