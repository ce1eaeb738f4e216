/*
 * Groups a weight's render components and holds accumulator, a per-entity phase. It starts at a
 * random value in [0, 1), so pulses of different weights begin out of step.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils._
import components.identity.WeightC
import components.{ActableC, InterpolationTransformC, RadiusC, TransformC}
import components.rendering.VisualAABBC
import ecs.ComponentMap

class WeightRenderCM(
    val i: InterpolationTransformC,
    val tc: TransformC,
    val w: WeightC,
    val a: ActableC,
    val r: RadiusC,
    val aabb: VisualAABBC,
) extends ComponentMap {

  var accumulator = random()
}
