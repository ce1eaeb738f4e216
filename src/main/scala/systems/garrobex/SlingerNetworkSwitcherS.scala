/*
 * Each fixed tick, makes a slinger and its elastic band predict when a non-local player has hooked
 * it, and stop predicting otherwise.
 */
package systems.garrobex

import client.LocalClientInfo
import components.networking.ClientNetworkC
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class SlingerNetworkSwitcherS(clientInfo: LocalClientInfo)
  extends EntitySystem[SlingerNetworkSwitcherCM, FixedTimeData] {

  override def updateEntity(
        entity: Entity,
        dt: FixedTimeData,
        cm: SlingerNetworkSwitcherCM): Unit = {

    val predict: Boolean =
      // Nobody hooked gives false, and so does a hook held only by the local player.
      if (cm.hookable.hookedBy.isEmpty) false
      else cm.hookable.hookedBy.exists(playerID => !clientInfo.isLocalPlayer(playerID))

    // after initialization
    if (cm.s.elasticBandRef.isSetup) {
      // Slinger and band get the same flag, stamped with the current tick.
      cm.n.setPredict(predict, dt.tick)
      // TODO on weight rope
      val band = cm.s.elasticBandRef()
      band.comp[ClientNetworkC].setPredict(predict, dt.tick)
    }
  }

}
