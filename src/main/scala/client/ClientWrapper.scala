/*
 * Defines a client interface with two implementations: one over a KryoNet network client and one
 * that hands messages straight to an in-process server wrapper. Both implementations buffer
 * received objects in a queue that the caller drains through dequeueIncomingData with a predicate.
 * Both also set a connect flag that consumeConnectEvent reports once, along with the client's ID.
 * hasLatencyAndLoss tells callers which kind of transport they hold.
 */
package client

import java.io.IOException
import java.net.InetAddress

import com.esotericsoftware.kryonet.FrameworkMessage.KeepAlive
import com.esotericsoftware.kryonet.{Client, Connection, Listener}
import config.Config
import network.ClassRegistration
import server.LocalKryoServerWrapper

import scala.collection.mutable

trait ClientWrapper {
  def sendTCP(o: AnyRef)
  def sendUDP(o: AnyRef)
  def isConnected(): Boolean
  def start()
  def close()
  def update()
  /**
   * Every queued object for which f returns true is removed; the rest stay queued for a later
   * call.
   */
  def dequeueIncomingData(f: (AnyRef) => Boolean)
  def consumeConnectEvent(f: (ClientID) => Unit)
  def discoverHost(timeoutMillis: Int): InetAddress
  def connect(address: InetAddress)
  def hasLatencyAndLoss(): Boolean
}

class KryoClientWrapper(client: Client) extends ClientWrapper {

  /**
   * KryoNet's thread fills this queue in received, and the caller's thread drains it, so every
   * access locks the queue itself.
   */
  private val incomingData = new mutable.Queue[AnyRef]()
  /**
   * Volatile because connected sets it on the network thread while consumeConnectEvent reads and
   * clears it on the caller's thread.
   */
  @volatile private var connectEventReceived = false

  protected val listener = new Listener {
    override def received(connection: Connection, o: scala.Any): Unit = {
      incomingData.synchronized {
        incomingData += o.asInstanceOf[AnyRef]
      }
    }
    override def connected(connection: Connection): Unit = {
      connectEventReceived = true
    }
  }

  override def dequeueIncomingData(f: (AnyRef) => Boolean): Unit = {
    incomingData.synchronized {
      incomingData.dequeueAll(f)
      // Keep-alive messages are discarded
      incomingData.dequeueAll(_.isInstanceOf[KeepAlive])
    }
  }

  override def sendTCP(o: AnyRef): Unit = {
    client.sendTCP(o)
  }
  override def sendUDP(o: AnyRef): Unit = {
    client.sendUDP(o)
  }
  override def isConnected(): Boolean = client.isConnected
  override def start(): Unit = {
    ClassRegistration.register(client.getKryo)
    // 100 * 1000 = 100000 ms, so a connection that receives nothing for 100 seconds is dropped.
    client.setTimeout(100 * 1000)
    client.start()
    client.addListener(listener)
  }
  override def update(): Unit = {

  }
  override def close(): Unit = {
    // The listener is detached first so nothing further is queued while closing.
    client.removeListener(listener)
    client.close()
  }

  /**
   * Broadcasts on the configured UDP port and blocks up to timeoutMillis; KryoNet returns null
   * when no host answers.
   */
  override def discoverHost(timeoutMillis: Int) = client.discoverHost(Config.UDPPort, timeoutMillis)

  override def connect(address: InetAddress): Unit = {
    try {
      // Blocks for up to 10000 ms; a failed connect is only printed, so callers see failure
      // through isConnected staying false.
      client.connect(10000, address, Config.TCPPort, Config.UDPPort)
    }
    catch {
      case ex: IOException => ex.printStackTrace()
    }
  }

  override def consumeConnectEvent(f: (ClientID) => Unit): Unit = {
    // Reports each connected callback at most once; the flag clears before f runs.
    if (connectEventReceived) {
      connectEventReceived = false
      f(new ClientID(client.getID))
    }
  }

  override def hasLatencyAndLoss(): Boolean = true
}

/**
 * Sends go directly to the local server under a fixed ID, and the server pushes replies in through
 * receive.
 */
class LocalClientWrapper(localServer: LocalKryoServerWrapper) extends ClientWrapper {
  private val incomingData = new mutable.Queue[AnyRef]()
  private var connectEventReceived = false

  /**
   * Every instance reports 999, so two local clients would share an ID.
   */
  def getID(): ClientID = new ClientID(999)

  override def sendUDP(o: AnyRef): Unit = {
    localServer.receiveLocally(o, getID())
  }

  override def sendTCP(o: AnyRef): Unit = {
    localServer.receiveLocally(o, getID())
  }

  def receive(o: AnyRef): Unit = {
    incomingData.synchronized {
      incomingData += o
    }
  }

  override def update(): Unit = {

  }

  override def close(): Unit = {

  }
  /**
   * Opens no connection and ignores the address; it only arms the connect event.
   */
  override def connect(address: InetAddress): Unit = {
    connectEventReceived = true
  }

  override def dequeueIncomingData(f: (AnyRef) => Boolean): Unit = {
    incomingData.synchronized {
      incomingData.dequeueAll(f)
      // Keep-alives are logged once each and dropped.
      incomingData.dequeueAll(_.isInstanceOf[KeepAlive]).foreach {
        data => println("Received keepalive")
      }
    }
  }

  /**
   * Returns the local host at once; timeoutMillis is ignored.
   */
  override def discoverHost(timeoutMillis: Int): InetAddress = InetAddress.getLocalHost

  override def isConnected(): Boolean = true

  override def start(): Unit = {

  }

  /**
   * The flag clears after f runs, so if f throws, the event is reported again on the next call.
   */
  override def consumeConnectEvent(f: (ClientID) => Unit): Unit = {
    if (connectEventReceived) {
      f(getID())
      connectEventReceived = false
    }
  }

  /**
   * False because local delivery has no network delay or loss.
   */
  override def hasLatencyAndLoss(): Boolean = false
}
