/*
 * Latches a plate as triggered once a hero with a matching color ID touches it through fixture 0,
 * and mirrors this onto its TriggerC.
 */
package systems

import components.identity.HeroC
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class HeroPlateS extends EntitySystem[HeroPlateCM, FixedTimeData] {
	override def updateEntity(entity:Entity, dt:FixedTimeData, cm:HeroPlateCM):Unit = {
		cm.hp.isTriggered = cm.hp.isTriggered || cm.tc.ongoingContacts.values.exists(t => t.eOther().has[HeroC] && t.otherFixtureIndex == 0 && t.eOther().comp[HeroC].playerData.colorID == cm.hp.color)
		cm.tr.isTriggering = cm.hp.isTriggered
	}
}
