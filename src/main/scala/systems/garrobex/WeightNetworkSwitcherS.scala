package systems.garrobex

import client.LocalClientInfo
import components.networking.ClientNetworkC
import ecs.system.EntitySystem
import ecs.utils.Tick
import ecs.{Entity, FixedTimeData}

class WeightNetworkSwitcherS(clientInfo: LocalClientInfo)
  extends EntitySystem[WeightNetworkSwitcherCM, FixedTimeData] {

  override def updateEntity(
        entity: Entity,
        dt: FixedTimeData,
        cm: WeightNetworkSwitcherCM): Unit = {

    // TODO make this capable of hot swapping
    val predict: Boolean =
      // The weight copies the predict flag of the entity acting on it; with no actor it is not
      // predicted.
      if (cm.a.actedUponBy.isSet) cm.a.actedUponBy().comp[ClientNetworkC].getPredict()
      else false

    // after initialization
    // TODO make this more robust.. or make it wait for an ack
    // only switch again once more than 10 ticks have passed since the last predict change
    if (cm.w.rope.isSetup && dt.tick - cm.n.getPredictChangeTick() > new Tick(10)) {
      // The rope switches with the weight, so the weight's change tick also throttles the rope.
      val rn = cm.w.rope().comp[ClientNetworkC]
      rn.setPredict(predict, dt.tick)
      cm.n.setPredict(predict, dt.tick)
    }
  }

}
