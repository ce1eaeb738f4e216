/*
 * Launches entities that touch an impulse giver. Its contacts are scanned each fixed tick, and the
 * launch happens once, on the tick the contact begins.
 */
package systems

import ecs._
import ecs.system.EntitySystem
import audio._
import ecs.messaging.MessageManager
import components._
import scala.collection.JavaConversions._

class ImpulseGiverS(val mm: MessageManager) extends EntitySystem[ImpulseGiverCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ImpulseGiverCM) = {
    // Matching creationTick to the current tick acts only on new contacts. Fixture index 0 and the
    // two receiver components are also required.
    cm.tc.ongoingContacts.values.filter(t => t.otherFixtureIndex == 0 && t.eOther().has[ImpulseReceiverC, TransformC] && t.creationTick == dt.tick).foreach { x =>
      val other = x.eOther()
      val push = true
      if(push && cm.ig.force > 0f) {
        // The velocity is replaced, not added to, so the launch ignores earlier motion.
        other.comp[TransformC].setLinearVelocity(cm.ig.forceVector)
        // The sound plays only when the particle component is present.
        if(cm.optional.par != null) {
          val pos = other.comp[TransformC].position
          SoundManager.playSound("impulseGiver/give", 1f, pos)
        }
      }
    }
  }
}
