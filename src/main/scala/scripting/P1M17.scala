/*
 * Runs a scripted event: the giant starts hidden, and once the hero passes x 202 with no recorded
 * deaths for "p1/m17", control is disabled, the giant lands, the hero is pushed right for ten
 * steps, then hit and hurt by all but one health point.
 */
package scripting

import ecs.messaging.MessageManager
import org.coroutines._
import ecs.ComponentFinder
import progress.Progress
import components.{HealthC, HittableC, TransformC}
import components.HealthC.HurtInfo
import systems._
import components.HittableC.HitInfo
import components.identity.GiantC
import entities.EntityCreator

object P1M17 extends Script{
  def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
    // Throws if no entity has GiantC.
    val g = cf.getFirstEntityHaving[GiantC].get
    g.comp[GiantC].sm.setActive("hidden")
    val hero = call(hs.waitForHeroSpawn(cf))

    call(hs.waitFor(() => hero.comp[TransformC].position.x > 202))

    if(progress.getDeathCounter("p1/m17") == 0){
      call(hs.disableControl(cf))
      g.comp[GiantC].sm.setActive("land")

      var i = 0
      // One input override is pushed per yielded step, so the hero walks right for ten steps.
      while(i < 10){
        mm push new HeroInputOverrideM(cc => {
          cc.moveRight = true
        })      
        yieldval()
        i += 1
      }
      hero.comp[HittableC].hitQueue :+= HitInfo(2.67035389f, 150, 12000, true)
      // For example, health 5 gives a hurt amount of 4.
      val removeHealth = hero.comp[HealthC]._health - 1
      hero.comp[HealthC].hurtQueue :+= HurtInfo(removeHealth, g.ID, 0, true, true)
    }
    ""
  }
}
