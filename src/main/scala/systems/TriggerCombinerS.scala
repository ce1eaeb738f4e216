/*
 * Sets an output trigger to fire only while both input triggerables are triggered, acting as a
 * logical AND.
 */
package systems

import components.{TriggerC, TriggerableC}
import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem

class TriggerCombinerS(mm: MessageManager) extends EntitySystem[TriggerCombinerCM, FixedTimeData] {
	override def onAddEntity(e: Entity, cm: TriggerCombinerCM, td: FixedTimeData): Unit = {
		// Each of the three references is resolved against the engine before updates read them.
		cm.tcc.input1.setup(engine)
		cm.tcc.input2.setup(engine)
		cm.tcc.output.setup(engine)
	}

	override def updateEntity(entity: Entity, dt: FixedTimeData, cm: TriggerCombinerCM): Unit = {
		val i1t = cm.tcc.input1.apply().comp[TriggerableC].isTriggered
		val i2t = cm.tcc.input2.apply().comp[TriggerableC].isTriggered
		cm.tcc.output.apply().comp[TriggerC].isTriggering = i1t && i2t
	}
}
