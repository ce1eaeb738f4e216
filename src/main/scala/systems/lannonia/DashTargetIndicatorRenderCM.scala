/*
 * Bundles the interpolation, transform and dash-target components that the dash target indicator
 * renderer reads for each entity.
 */
package systems.lannonia

import components.{DashTargetC, InterpolationTransformC, TransformC}
import ecs.ComponentMap

class DashTargetIndicatorRenderCM(val i: InterpolationTransformC,
                                  val tc: TransformC,
                                  val dc: DashTargetC) extends ComponentMap
