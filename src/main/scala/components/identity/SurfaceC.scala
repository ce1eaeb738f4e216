package components.identity

import ecs.Component
import components.traits.Simulatable

class SurfaceC(
    /** Left coordinate of the surface */
    val minX: Float, 
    /** Right coordinate of the surface */
    val maxX: Float
) extends Component with Simulatable[SurfaceC] {
  /**
   * minX and maxX are immutable, so the copy can be this.
   */
  def copyForSimulation(): SurfaceC = this
}
