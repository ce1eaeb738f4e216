/*
 * Each fixed tick, queues a lethal hurt for every hero touching this entity's killing fixtures,
 * while the entity is active.
 */
package systems

import components._
import components.identity.HeroC
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem

class PlayerKillerS(implicit mm: MessageManager) extends EntitySystem[PlayerKillerCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: PlayerKillerCM): Unit = {
    import cm.pk._
    import cm.tc._

    if (!isActive) return

    // Only contacts between one of this entity's listed fixtures and the other entity's fixture at
    // index 0 count, and only if that entity is a hero.
    ongoingContacts.values.filter(t => fixtureIndices.contains(t.thisFixtureIndex) && t.otherFixtureIndex == 0 && t.eOther().has[HeroC]).foreach(x => {
      val hero = x.eOther()

      hero.compOption[HealthC].foreach(cm => {
        // The huge amount is queued rather than applied here, credited to this entity's ID.
        cm.hurtQueue :+= HealthC.HurtInfo(99999f, entity.ID)
      })

    })
  }
}
