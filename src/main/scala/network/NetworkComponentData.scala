package network

import components.networking.{ClientNetworkC, ClientNetworkStrategy}
import ecs.utils.Tick

/**
 * Network state of one component; c names the data class under which the client strategy is registered, ND and
 * PS the data and strategy types.
 */
abstract class NetworkComponentData {
  type ND <: NetworkComponentData
  type PS
  protected def c: Class[_ <: NetworkComponentData]

  def updateNetworkPart_(cn: ClientNetworkC, nud: NetworkUpdateData, localTick: Tick): Unit =
    cn.getStrategy[NetworkComponentData, ClientNetworkStrategy[NetworkComponentData, _]](c.asInstanceOf[Class[NetworkComponentData]])
      .foreach(_.update(this, nud, localTick))
}
