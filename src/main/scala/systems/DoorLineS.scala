package systems

import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

/**
 * Every tick it adds a "DoorLineS" entry to the active queue of the transform. The entry is false
 * while the door line is triggered and true otherwise.
 */
class DoorLineS extends EntitySystem[DoorLineCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DoorLineCM): Unit = {
    if (cm.tr.isTriggered) {
      cm.tc.activeQueue.add("DoorLineS", 2, false)
    } else {
      cm.tc.activeQueue.add("DoorLineS", 2, true)
    }
  }
}
