/*
 * Bundles the rope, joint, rope-joint interpolation and particle components RopeRenderS reads,
 * plus a one-shot activation flag.
 */
package systems.lannonia

import components._
import ecs.ComponentMap

class RopeRenderCM(
                    val rope: RopeC,
                    val jc: JointC,
                    val i: InterpolationRopeJointC,
                    val par: ParticleC
                  ) extends ComponentMap {
  var wasActive: Boolean = false
}
