/*
 * Groups interpolation, transform and trail components for the trail renderer.
 */
package systems

import components.{InterpolationTransformC, TransformC, TrailC}
import ecs.ComponentMap

class TrailCM(val i: InterpolationTransformC, val tc: TransformC, val t: TrailC) extends ComponentMap
