/*
 * Advances a render target by the frame time, draws it with the shared sprite batch and camera,
 * and passes screen resizes on to it.
 */
package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}
import rendering.IRenderTarget

class RenderTargetRenderS(rt: IRenderTarget) extends BaseRenderSubSystem {
    override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
        // The target is updated before rendering so the frame shows the current state.
        rt.update(dt.dt)
        rt.render(sb, camera)

        return false
    }

    override def onResizeScreen(width: Int, height: Int): Unit = {
        rt.resize(width, height)
    }
}
