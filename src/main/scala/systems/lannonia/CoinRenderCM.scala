/*
 * Holds a coin's transform, interpolation, identity and visual-bounds components, plus a mutable
 * value seeded randomly in [0, 1) for each instance.
 */
package systems.lannonia

import components.identity.CoinC
import components.rendering.VisualAABBC
import components.{InterpolationTransformC, TransformC}
import ecs.ComponentMap
import com.badlogic.gdx.math.MathUtils

class CoinRenderCM(val tc: TransformC, val c: CoinC, val aabb: VisualAABBC, val i: InterpolationTransformC) extends ComponentMap {
  var dir = MathUtils.random()
}
