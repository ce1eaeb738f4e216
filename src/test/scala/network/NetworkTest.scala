/*
 * Starts a real KryoNet server and client, connects them over localhost, and sends one
 * NetworkUpdateData from server to client over UDP. The test then checks that the client tick, the
 * entity ID and the components arrive unchanged. Client and server are closed in finally, so a
 * failed assertion does not leave them running.
 */
package network

import java.net.InetAddress

import client.KryoClientWrapper
import com.esotericsoftware.kryonet.{Client, Server}
import components.NetworkHealthData
import config.Config
import ecs.EntityID
import ecs.utils.Tick
import org.junit.Assert._
import org.junit.Test
import server.KryoServerWrapper

class NetworkTest {
  /**
   * Re-evaluates f every 10 ms for up to 5 seconds; if it is still empty, r.get throws and the
   * test fails.
   */
  private def await[T](f: => Option[T]): T = {
    val end = System.currentTimeMillis + 5000
    var r = f
    while (r.isEmpty && System.currentTimeMillis < end) { Thread.sleep(10); r = f }
    r.get
  }

  @Test def serverUpdateReachesTheClient(): Unit = {
    val server = new KryoServerWrapper(new Server(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
    val client = new KryoClientWrapper(new Client(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
    server.start()
    client.start()
    try {
      client.connect(InetAddress.getByName("localhost"))
      assertTrue(client.isConnected())
      // The server reports the new connection on its own thread, so the queue is polled until it
      // arrives.
      val clientID = await(server.dequeueIncomingConnections().headOption)

      val noInputs = PlayerInputArrayDataCompressor.compress(ClientInputArrayData(new Tick(0L), Array()))
      server.sendUDP(clientID, NetworkUpdateData(new Tick(20L), 10L,
        List(NetworkEntityData(new EntityID(5L), List(NetworkHealthData(3f)))), noInputs))
      var update: Option[NetworkUpdateData] = None
      // The handler records and returns true only for a NetworkUpdateData; await repeats the
      // dequeue until one has been seen.
      await { client.dequeueIncomingData { case u: NetworkUpdateData => update = Some(u); true; case _ => false }; update }
      assertEquals(10L, update.get.forClientTick)
      assertEquals(5L, update.get.entities.head.entityID.value)
      assertEquals(List(NetworkHealthData(3f)), update.get.entities.head.components)
    } finally {
      client.close()
      server.close()
    }
  }
}
