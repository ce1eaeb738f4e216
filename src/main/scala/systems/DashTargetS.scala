/*
 * Advances each dash target's state machine by one step per fixed tick, and moves it to "dead"
 * once it has no multiplicity left.
 */
package systems

import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class DashTargetS extends EntitySystem[DashTargetCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: DashTargetCM, td: FixedTimeData): Unit = {}
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DashTargetCM): Unit = {
    cm.dt.sm.update(1)
    // The move to "dead" happens only from "base", so other states are not cut short.
    if (cm.dt.multiplicity <= 0 && cm.dt.sm.isActive("base")) {
      cm.dt.sm.setActive("dead")
    }
  }
}
