/*
 * Resolves the hits queued on each entity once per fixed tick. A hit is accepted only when the
 * entity is not invincible (or the hit overrides invincibility) and its cooldown counter has
 * reached zero. An accepted hit pushes the body, records the hit and resets the combo. Afterwards
 * the queue is emptied and the cooldown counts down by one tick.
 */
package systems

import ecs._
import ecs.system.EntitySystem
import ecs.messaging.MessageManager
import com.badlogic.gdx.math.Vector2
import utils._
import components._
import scala.collection.JavaConversions._
import com.badlogic.gdx.math.MathUtils
import player.ComboSystem

class HittableS(val mm: MessageManager, val physicsS: TransformS, val cs: ComboSystem) extends EntitySystem[HittableCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: HittableCM, td: FixedTimeData) = {}
  
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HittableCM) = {
    //hit cooldown
    cm.htc.hasJustBeenHit = false
    for(hi <- cm.htc.hitQueue) {
      // Once one hit is accepted, hitTime becomes its duration, so later hits in the same queue
      // are rejected unless that duration is zero or less.
      if((hi.overridesInvincibility || !cm.h.invincible) && cm.htc.hitTime <= 0) {
        if(hi.force > 0f) {
          val hitVelX = MathUtils.cos(hi.dir) * hi.force * 2
          // Direction is in radians and force is doubled, with a fixed upward boost of 3. For
          // example, dir 0 and force 5 give an impulse of (10, 3).
          val hitVelY = MathUtils.sin(hi.dir) * hi.force * 2 + 3
          val impulse = new Vector2(hitVelX, hitVelY)
          cm.tc.applyLinearImpulse(impulse)
        }
        cm.htc.hasJustBeenHit = true
        cm.htc.hitTime = hi.duration
        cm.htc.intialHitDir = hi.dir
        cs.resetCombo
      }
    }
    // Every queued hit is dropped, including rejected ones, so none carries over to the next tick.
    cm.htc.hitQueue = Nil
    if(cm.htc.hitTime > 0) {
      cm.htc.hitTime -= 1
    }
  }
}
