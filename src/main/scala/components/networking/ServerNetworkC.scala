package components.networking

import client.ClientID
import ecs.Component
import ecs.utils.Tick

import scala.collection.mutable

/**
  * Insert this component into any entity to notify the server that it should be sent to the clients.
  *
  * @param sendEvery          amount of ticks between sending the entity
  * @param initialSendTickOffset offset applied to the initial sending tick
  *
  */
class ServerNetworkC(val sendEvery: Tick,
                     val initialSendTickOffset: Tick) extends Component {

  /**
   * With no offset given, the initial send tick offset is zero.
   */
  def this(sendEvery: Tick) = this(sendEvery, new Tick(0L))

  /**
   * The last send tick is kept separately for each client, keyed by ClientID.
   */
  val lastSendTicks = new mutable.HashMap[ClientID, Tick]()
}
