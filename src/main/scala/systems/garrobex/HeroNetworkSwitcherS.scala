package systems.garrobex

import client.LocalClientInfo
import components.networking.ClientNetworkC
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

class HeroNetworkSwitcherS(clientInfo: LocalClientInfo) extends EntitySystem[HeroNetworkSwitcherCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HeroNetworkSwitcherCM): Unit = {

    //Switch hero network and rope prediction
    val predict: Boolean =
      if (cm.hookable.hookedBy.nonEmpty) { //if this hero is hooked by another player
        // A local hero stays predicted only while some hooker is remote; a hooked remote hero is
        // never predicted.
        val otherIsRemote: Boolean = cm.hookable.hookedBy.exists(playerID => !clientInfo.isLocalPlayer(playerID))
        if (clientInfo.isLocalPlayer(cm.h.playerData.playerID)) {// if the hero is me
          otherIsRemote
        } else {
          false
        }
      } else { //if nobody hooked this hero
        !clientInfo.isLocalPlayer(cm.h.playerData.playerID)
      }

    // Without a set-up rope nothing switches, hero included; otherwise rope and hero change on the
    // same tick.
    if (cm.hs.rope.isSetup) {
      val rn = cm.hs.rope().comp[ClientNetworkC]
      rn.setPredict(predict, dt.tick)
      cm.n.setPredict(predict, dt.tick)
    }
  }
}
