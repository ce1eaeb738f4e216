/*
 * Cracks a beam when its weak point is hit. Each fixed step reads the linked beam and weak-point
 * entities and moves the beam's state machine from "base" to "charging".
 */
package systems

import components.DashTargetC
import components.identity.BeamC
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class BeamCrackS(mm: MessageManager) extends EntitySystem[BeamCrackCM,FixedTimeData] {
  override def onAddEntity(e: Entity, cm: BeamCrackCM, td: FixedTimeData): Unit = {
    // Both references are bound to the engine here, so updateEntity can resolve them with apply().
    cm.gc.ground.setup(engine);
    cm.gc.weakPoint.setup(engine);
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: BeamCrackCM): Unit = {
    val bc = cm.gc.ground.apply().comp[BeamC]
    // Requiring "base" means the switch fires only from the resting state; while "hit" stays
    // active, a beam already charging is left alone.
    if (cm.gc.weakPoint.apply().comp[DashTargetC].sm.isActive("hit")
      && bc.sm.isActive("base")) {
      bc.sm.setActive("charging")
    }
  }
}
