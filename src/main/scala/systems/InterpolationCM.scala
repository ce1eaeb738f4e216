/*
 * Bundles an entity's transform with the interpolation state that holds its previous values.
 */
package systems

import components.{InterpolationTransformC, TransformC}
import ecs.ComponentMap

class InterpolationCM(
  val tc: TransformC,
  val i: InterpolationTransformC)
  extends ComponentMap
