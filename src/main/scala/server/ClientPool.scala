/*
 * Keeps a mutable map from ClientID to per-client data. Each entry holds the latency/loss and
 * locality flags and a mutable input tick that starts at -1. Entries are added, removed, checked
 * and looked up by ID or by a filter over the live values.
 */
package server

import ecs.utils.Tick
import client.ClientID
import scala.collection.mutable.HashMap

class ClientPool {
  private val clients = new HashMap[ClientID, ClientData]

  class ClientData (
    val clientID: ClientID,
    val hasLatencyAndLoss: Boolean,
    val isLocal: Boolean) {
      var clientInputTick = new Tick(-1)
  }

  /**
   * An existing entry for the same ID is replaced, and the new data is returned.
   */
  def add(clientID: ClientID, hasLatencyAndLoss: Boolean, isLocal: Boolean) = {
    val clientData = new ClientData(clientID, hasLatencyAndLoss, isLocal)
    clients.put(clientID, clientData)
    clientData
  }

  def remove(clientID: ClientID): Unit = {
    clients.remove(clientID)
  }

  def contains(clientID: ClientID): Boolean = {
    clients.contains(clientID)
  }

  /**
   * Throws when the ID is absent, so call contains first.
   */
  def get(clientID: ClientID): ClientData = {
    clients(clientID)
  }

  def get(predicate: ClientData => Boolean): Iterable[ClientData] = {
    clients.values.filter(predicate)
  }

  def getAll: Iterable[ClientData] = {
    clients.values
  }
}
