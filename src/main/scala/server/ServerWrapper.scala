/*
 * Gathers a kryonet server's events into three locked queues (new connections, disconnections and
 * received objects), which a caller drains by polling the dequeue methods, and sends outgoing
 * objects to connections chosen by ClientID. start registers classes on the server's Kryo before
 * starting and binding, then attaches the listener; close detaches it and stops the server. The
 * local subclass adds in-process clients: adding one queues a connection, their messages enter
 * through receiveLocally, and sends to them call receive directly. Its broadcasts leave local IDs
 * out of the network pass, so each client gets one copy.
 */
package server

import java.io.IOException

import client.{ClientID, LocalClientWrapper}
import com.esotericsoftware.kryonet
import com.esotericsoftware.kryonet.Connection
import config.Config
import network.ClassRegistration

import scala.collection.mutable

/**
 * Results are read by polling: events pile up until the matching dequeue method is called.
 */
trait ServerWrapper {

  def start()

  /**
   * Stops the server.
   */
  def close()

  def update()

  def dequeueIncomingConnections(): Seq[ClientID]

  def dequeueIncomingDisconnections(): Seq[ClientID]

  def dequeueIncomingData(): Seq[(ClientID, AnyRef)]

  def isConnected(clientID: ClientID): Boolean

  def sendTCP(clientID: ClientID, data: AnyRef)

  def sendUDP(clientID: ClientID, data: AnyRef)

  def sendToAllTCP(data: AnyRef)

  def sendToAllUDP(data: AnyRef)

  def sendToAllExceptTCP(data: AnyRef, exceptClientID: ClientID)

  def hasLatencyAndLoss(clientID: ClientID): Boolean

  def isLocal(clientID: ClientID): Boolean
}

class KryoServerWrapper(server: kryonet.Server) extends ServerWrapper {
  /**
   * Each queue is locked on itself, both in the listener and in the dequeue methods, because
   * listener callbacks and callers may run on different threads.
   */
  protected val incomingData = new mutable.Queue[(ClientID, AnyRef)]()
  protected val incomingConnections = new mutable.Queue[ClientID]()
  private val incomingDisconnections = new mutable.Queue[ClientID]()

  /**
   * Wraps each kryonet connection ID in a new ClientID, so every lookup afterwards compares
   * against connection.getID.
   */
  protected val listener: kryonet.Listener = new kryonet.Listener() {
    override def connected(connection: Connection): Unit =
      incomingConnections.synchronized {
        incomingConnections += new ClientID(connection.getID)
      }

    override def disconnected(connection: Connection): Unit =
      incomingDisconnections.synchronized {
        incomingDisconnections += new ClientID(connection.getID)
      }

    override def received(connection: Connection, obj: AnyRef): Unit =
      incomingData.synchronized {
        incomingData += ((new ClientID(connection.getID), obj))
      }
  }

  override def dequeueIncomingConnections(): Seq[ClientID] =
    incomingConnections.synchronized {
      // dequeueAll with an always-true predicate drains the whole queue in arrival order and
      // returns an empty Seq if nothing is waiting.
      incomingConnections.dequeueAll(_ => true)
    }

  override def dequeueIncomingDisconnections(): Seq[ClientID] =
    incomingDisconnections.synchronized {
      incomingDisconnections.dequeueAll(_ => true)
    }

  override def dequeueIncomingData(): Seq[(ClientID, AnyRef)] =
    incomingData.synchronized {
      incomingData.dequeueAll(_ => true)
    }

  override def start() {
    // Registration must come before start and bind so both sides can serialize the same classes.
    ClassRegistration.register(server.getKryo)
    server.start()

    try {
      server.bind(Config.TCPPort, Config.UDPPort)
    } catch {
      case e: IOException =>
        e.printStackTrace()
    }

    // The listener is attached only after binding, so events start being queued from this point
    // on.
    server.addListener(listener)
  }

  override def update(): Unit = {}

  override def close() {
    // The listener is removed before stopping, so disconnect callbacks raised during shutdown are
    // not queued.
    server.removeListener(listener)
    server.stop()
  }

  override def isConnected(clientID: ClientID): Boolean =
    // Needs a matching ID on a connection that is still connected; an unknown ID gives false.
    server.getConnections.exists(x => x.isConnected && x.getID == clientID.value)

  override def sendTCP(clientID: ClientID, data: AnyRef) {
    // An ID with no connection is ignored without error.
    server.getConnections.find(_.getID == clientID.value).foreach(_.sendTCP(data))
  }

  override def sendUDP(clientID: ClientID, data: AnyRef) {
    server.getConnections.find(_.getID == clientID.value).foreach(_.sendUDP(data))
  }

  override def sendToAllTCP(data: AnyRef) {
    server.getConnections.foreach(_.sendTCP(data))
  }

  override def sendToAllExceptTCP(data: AnyRef, exceptClientID: ClientID): Unit = {
    server.getConnections.filter(_.getID != exceptClientID.value).foreach(_.sendTCP(data))
  }

  def sendToAllExceptTCP(data: AnyRef, exceptClientIDs: Set[ClientID]) {
    // Builds a ClientID for each connection so it can be compared with the excluded set.
    server.getConnections.filter(x => !exceptClientIDs.contains(new ClientID(x.getID))).foreach(_.sendTCP(data))
  }

  override def sendToAllUDP(data: AnyRef) {
    server.getConnections.foreach(_.sendUDP(data))
  }

  def sendToAllExceptUDP(data: AnyRef, exceptClientIDs: Set[ClientID]) {
    server.getConnections.filter(x => !exceptClientIDs.contains(new ClientID(x.getID))).foreach(_.sendUDP(data))
  }

  /**
   * Every client of this class is remote, so this is always true.
   */
  override def hasLatencyAndLoss(clientID: ClientID): Boolean = true

  override def isLocal(clientID: ClientID): Boolean = false
}

class LocalKryoServerWrapper(server: kryonet.Server) extends KryoServerWrapper(server) {
  /**
   * Local clients reuse the shared queues, so polling callers handle them the same way as network
   * clients.
   */
  private val localClients = mutable.Set[LocalClientWrapper]()

  def addLocalClient(localClient: LocalClientWrapper): Unit = {
    localClients += localClient
    incomingConnections.synchronized {
      // Queues the local client's ID as though it had connected over the network.
      incomingConnections += localClient.getID()
    }
  }

  def receiveLocally(o: AnyRef, clientID: ClientID): Unit = {
    incomingData.synchronized {
      incomingData += ((clientID, o))
    }
  }

  override def isConnected(clientID: ClientID): Boolean =
    localClients.exists(_.getID() == clientID) || super.isConnected(clientID)

  override def sendTCP(clientID: ClientID, data: AnyRef): Unit = {
    // A local match is checked first, so an ID held by a local client never reaches a network
    // connection.
    localClients.find(_.getID() == clientID) match {
      case Some(c) => c.receive(data)
      case None => super.sendTCP(clientID, data)
    }
  }

  override def sendUDP(clientID: ClientID, data: AnyRef): Unit = {
    localClients.find(_.getID() == clientID) match {
      case Some(c) => c.receive(data)
      case None => super.sendUDP(clientID, data)
    }
  }

  override def sendToAllTCP(data: AnyRef) {
    localClients.foreach(_.receive(data))
    // Local IDs are left out of the network pass, so a local client is not sent a second copy.
    super.sendToAllExceptTCP(data, localClients.map(x => x.getID()).toSet)
  }

  override def sendToAllExceptTCP(data: AnyRef, exceptClientIDs: Set[ClientID]) {
    localClients.filter(x => !exceptClientIDs.contains(x.getID()))
      .foreach(_.receive(data))
    super.sendToAllExceptTCP(data,
      localClients.map(x => x.getID()).toSet ++ exceptClientIDs)
  }

  override def sendToAllExceptTCP(data: AnyRef, exceptClientID: ClientID): Unit = {
    localClients.filter(_.getID() != exceptClientID).foreach(_.receive(data))
    super.sendToAllExceptTCP(data,
      localClients.map(x => x.getID()).toSet + exceptClientID)
  }

  override def sendToAllUDP(data: AnyRef) {
    localClients.foreach(_.receive(data))
    super.sendToAllExceptUDP(data, localClients.map(x => x.getID()).toSet)
  }

  /**
   * Local delivery is a direct call, so only clients that are not local report latency and loss.
   */
  override def hasLatencyAndLoss(clientID: ClientID): Boolean = !localClients.exists(_.getID() == clientID)

  override def isLocal(clientID: ClientID): Boolean = localClients.exists(_.getID() == clientID)
}
