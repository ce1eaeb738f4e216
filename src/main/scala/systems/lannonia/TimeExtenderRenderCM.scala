/*
 * Groups the transform, time extender, visual bounds and interpolation components that one entity
 * needs in order to be drawn.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.{InterpolationTransformC, TransformC}
import components.identity.TimeExtenderC
import components.rendering.VisualAABBC
import ecs.ComponentMap

protected class TimeExtenderRenderCM(val tc: TransformC, val c: TimeExtenderC, val aabb: VisualAABBC, val i: InterpolationTransformC) extends ComponentMap {
  /**
   * Per-entity spin angle. It starts at a random value in [0, 1).
   */
  var dir: Float = MathUtils.random()
}
