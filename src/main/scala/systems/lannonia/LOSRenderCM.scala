/*
 * Holds the components, mesh, vertex buffer and rebuild timer that one entity needs for LOS
 * rendering.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.MathUtils
import components.{InterpolationTransformC, LOSC, TransformC}
import ecs.ComponentMap

class LOSRenderCM(val i: InterpolationTransformC,
             val tc: TransformC,
             val los: LOSC) extends ComponentMap {
  var vertices: Array[Float] = _
  var mesh: Mesh = _
  def UpdateRate = 0.02f
  /**
   * A random start staggers rebuilds across entities.
   */
  var updateTimer: Float = MathUtils.random(0.0f, UpdateRate)
}
