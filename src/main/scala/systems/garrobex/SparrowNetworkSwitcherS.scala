/*
 * Each fixed tick, turns prediction off for every sparrow it handles, stamping the change with the
 * current tick.
 */
package systems.garrobex

import client.LocalClientInfo
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class SparrowNetworkSwitcherS(clientInfo: LocalClientInfo)
  extends EntitySystem[SparrowNetworkSwitcherCM, FixedTimeData] {

  override def updateEntity(
        entity: Entity,
        dt: FixedTimeData,
        cm: SparrowNetworkSwitcherCM): Unit = {

    val predict: Boolean = false // TODO player which owns spawner?
    cm.n.setPredict(predict, dt.tick)
  }

}
