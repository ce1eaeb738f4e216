/*
 * Pairs an entity's joint with the rope interpolation state that holds its previous endpoints.
 */
package systems

import components.{InterpolationRopeJointC, JointC}
import ecs.ComponentMap

class InterpolationRopeJointCM(
  val jc: JointC,
  val i: InterpolationRopeJointC) extends ComponentMap
