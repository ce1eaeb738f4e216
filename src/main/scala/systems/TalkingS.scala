/*
 * Advances each entity's speech bubbles one step per fixed update, moving a bubble from appear to
 * base, or from base to vanish, when the dialog controller signals continue, and drops bubbles
 * once they reach gone.
 */
package systems

import components.DialogControllableC
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem

class TalkingS(mm: MessageManager) extends EntitySystem[TalkingCM, FixedTimeData] {
	private var dialogControllable: Option[DialogControllableC] = None
	/**
	 * Looked up once at start; if none exists, input never advances any bubble.
	 */
	override def onStart(td: FixedTimeData, cf: ComponentFinder): Unit = dialogControllable = cf.getFirst(classOf[DialogControllableC])
	override def updateEntity(entity: Entity, dt: FixedTimeData, cm: TalkingCM): Unit = {
		// retain semantics - action returns true -> keep, false -> don't keep
		cm.talking.bubbles.retain(sb => {
			sb.sm.update(1)
			if (sb.sm.isActive("base")) {
				if (sb.continueViaInput && dialogControllable.exists(_.continue)) sb.sm.setActive("vanish")
			} else if (sb.sm.isActive("appear")) if (dialogControllable.exists(_.continue)) sb.sm.setActive("base")
			!sb.sm.isActive("gone")
		})
	}
}
