/*
 * Groups the interpolation, weight-rope and joint components that one rope entity needs.
 */
package systems.lannonia

import components.identity.WeightRopeC
import components.{InterpolationRopeJointC, JointC}
import ecs.ComponentMap

class WeightRopeRenderCM(
    val i: InterpolationRopeJointC,
    val rope: WeightRopeC,
    val jc: JointC,
) extends ComponentMap {

}
