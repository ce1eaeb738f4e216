/*
 * Groups the transform and dash-target components that DashTargetS processes each tick.
 */
package systems

import components._
import ecs.ComponentMap

class DashTargetCM(val tc: TransformC,
                   val dt: DashTargetC) extends ComponentMap
