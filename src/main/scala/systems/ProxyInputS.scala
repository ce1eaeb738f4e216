/*
 * Copies input received as messages for a player onto that player's hero's control component, then
 * discards any input messages still queued once the update ends.
 */
package systems

import ecs._
import ecs.messaging.{MessageManager, Message}
import ecs.system.EntitySystem
import network.PlayerInputData
import systems.ProxyInputS.ProxyInputM

object ProxyInputS {
  /**
   * Carries one input snapshot tagged with the player it belongs to.
   */
  class ProxyInputM(val playerID: Int, val data: PlayerInputData)
      extends Message
}

class ProxyInputS(
  mm: MessageManager
) extends EntitySystem[ProxyInputCM, FixedTimeData] {

  override def updateEntity(entity: Entity,
                            dt: FixedTimeData,
                            cm: ProxyInputCM) = {

    import cm._

    var hasInput = false

    // Consumes only messages for this hero's player and leaves the rest for other heroes in the
    // same pass; when several match, the last one's values win.
    mm.consumeAllP((x: ProxyInputM) ⇒ x.playerID == h.playerData.playerID.value)
        .foreach{ pi: ProxyInputM ⇒
          c.moveLeft = pi.data.moveLeft
          c.moveRight = pi.data.moveRight
          c.shootDir = pi.data.shootDir
          c.wantsToHook = pi.data.wantsToHook
          c.shootGun = pi.data.shootGun
          c.shortenRope = pi.data.shortenRope
          c.extendRope = pi.data.extendRope
          c.shootDir = pi.data.shootDir
          c.use = pi.data.use
          c.float = pi.data.float

          hasInput = true
        }

    if (hasInput) {}
  }

  override def onEnd(dt: FixedTimeData,
                     cf: ComponentFinder): Unit = {
    // Drops leftover messages, such as ones whose player ID matched no hero, so they are not
    // applied on a later tick.
    mm.consumeAll[ProxyInputM]
  }
}
