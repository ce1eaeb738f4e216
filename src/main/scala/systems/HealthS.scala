/*
 * Each fixed step drains an entity's queued hits and heals, applying only those allowed by
 * invincibility, living state, client prediction and per-source cooldowns. Applied hits also push
 * screen effects and reset the combo; applied heals push green curtain messages.
 */
package systems

import com.badlogic.gdx.graphics.Color
import components.identity.CurtainCallConfig
import components.networking.ClientNetworkC
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import systems.CurtainS.CurtainCallM
import player.ComboSystem
import rendering.PostprocessRenderTarget.{BoostDesaturationM, BoostDisplacementM}

class HealthS(mm: MessageManager, val cs: ComboSystem) extends EntitySystem[HealthCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: HealthCM, delta: FixedTimeData): Unit = {}

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HealthCM): Unit = {
    cm.hc.hurtQueue.foreach({ hi =>

      // Client-predicted entities are skipped; entities without network info are always affected
      if (
        (!cm.h.invincible || hi.ignoreInvincibility) &&
          cm.h.sm.isActive("living") &&
          entity.compOption[ClientNetworkC].fold(true)(!_.getPredict) && !(cm.hurtDebounce contains hi.source)
      ) {

        // Health floors at zero: 5 health hit for 8 gives 0.
        cm.hc._health = 0f max (cm.hc._health - hi.amount)
        if (hi.visualEffects) {
          mm.push(BoostDesaturationM(hi.amount * 3))
          mm.push(BoostDisplacementM(hi.amount * 1))
        }

        // This blocks later hits from the same source in this queue, and debounce 2 blocks it for
        // the next two updates: countdown leaves 1, then 0, then drops the entry.
        if (Tick(hi.debounce) > Tick(0)) cm.hurtDebounce += hi.source -> Tick(hi.debounce)

        cs.resetCombo()
      }

    })
    // Rejected hits are discarded too, never retried.
    cm.hc.hurtQueue = List.empty

    // Count down the debounce timers and drop the expired ones
    cm.hurtDebounce = cm.hurtDebounce.collect({ case (k, t) if t > Tick(0) => (k, t - 1) })

    cm.hc.healQueue.foreach({ hi =>

      if (
        !cm.h.invincible &&
          cm.h.sm.isActive("living") &&
          entity.compOption[ClientNetworkC].fold(true)(!_.getPredict)
      ) {
        // Caps at baseHealth: 95 plus 10 with base 100 gives 100. Heals ignore cooldowns and have
        // no invincibility override.
        cm.hc._health = cm.hc.baseHealth min (cm.hc._health + hi.amount)

        val layer = new CurtainCallConfig(2, true)
        mm.push(CurtainCallM(0, new Color(0f, 1f, 0f, 0.7f), layer))
        mm.push(CurtainCallM(7, new Color(0f, 1f, 0f, 0.0f), layer))
      }

    })
    cm.hc.healQueue = List.empty
  }
}
