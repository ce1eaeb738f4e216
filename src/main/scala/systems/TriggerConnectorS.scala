package systems

import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem
import ecs.messaging.MessageManager
import components._
import systems.telbelia.EntityAddRemoveS.RemoveEntityM

/** System for managing [[components.TriggerConnectorC]].
 *
 * Each tick, each connector's input is applied to its output. If either end no longer exists,
 * the connector is destroyed.
 *
 * @param mm [[ecs.messaging.MessageManager]] used to dispatch entity removal.
 */
class TriggerConnectorS(mm: MessageManager) extends EntitySystem[TriggerConnectorCM, FixedTimeData] {
  /**
   * Both references are set up against the engine here, before updateEntity resolves them.
   */
  override def onAddEntity(e: Entity, cm: TriggerConnectorCM, td: FixedTimeData): Unit = {
    cm.tcc.from.setup(engine)
    cm.tcc.to.setup(engine)
  }

  def updateEntity(entity: Entity, dt: FixedTimeData, cm: TriggerConnectorCM): Unit = {
    // A connector whose input or output no longer resolves is removed by message, and the return
    // keeps the calls below from running on a missing end.
    if (cm.tcc.from.tryToResolve.isEmpty || cm.tcc.to.tryToResolve.isEmpty) {
      mm.push(new RemoveEntityM(entity.ID))
      return
    }

    val triggerable = cm.tcc.to().comp[TriggerableC]
    val trigger = cm.tcc.from().comp[TriggerC]
    triggerable.isTriggered = trigger.isTriggering
    // The connector's active flag mirrors the trigger on every tick.
    cm.tcc.isActive = trigger.isTriggering
  }
}
