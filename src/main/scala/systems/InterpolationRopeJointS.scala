/*
 * On each fixed tick, records a rope joint's active flag and both endpoint positions into its
 * interpolation component, so the last tick's state stays available.
 */
package systems

import components._
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class InterpolationRopeJointS extends EntitySystem[InterpolationRopeJointCM, FixedTimeData] {
  override def updateEntity(
    entity: Entity,
    dt: FixedTimeData,
    cm: InterpolationRopeJointCM): Unit = {

    // Reads the joint info as RopeJointInfo.
    val ji = cm.jc.getJointInfo[RopeJointInfo]

    cm.i.prevActive = ji.isActive
    cm.i.prevPositionA.set(ji.getPositionA)
    cm.i.prevPositionB.set(ji.getPositionB)
  }
}
