/*
 * On each fixed tick, copies an entity's transform position, angle and linear velocity into its
 * interpolation component as the previous state.
 */
package systems

import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class InterpolationTransformS extends EntitySystem[InterpolationCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: InterpolationCM): Unit = {
    //Saving information for interpolation
    cm.i.prevPosition.set(cm.tc.position)
    cm.i.prevAngle = cm.tc.angle
    cm.i.prevLinearVelocity.set(cm.tc.linearVelocity)
  }
}
