/*
 * Starts the dedicated server for testMap in a headless application and connects a KryoNet client
 * to it. The client requests initial state for two local players and marks both ready. It must
 * then receive two heroes, one for each player, placed at the initial camera position. Client,
 * application and server are shut down in finally.
 */
package server

import java.net.InetAddress

import client.KryoClientWrapper
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.esotericsoftware.kryonet.Client
import config.Config
import ecs.utils.Tick
import entities.HeroCreationData
import network.{AddEntityData, InitialStateData, InitialStateRequestData, PlayerReadyData}
import org.junit.Assert._
import org.junit.Test

class DedicatedServerTest {
  private def await[T](f: => Option[T]): T = {
    val end = System.currentTimeMillis + 20000
    var r = f
    while (r.isEmpty && System.currentTimeMillis < end) { Thread.sleep(20); r = f }
    r.get
  }

  /** The dedicated server's start, a client joining it for two local players, their heroes at the spawn point. */
  @Test def clientJoinsDedicatedServerWithTwoLocalPlayers(): Unit = {
    val cs = DedicatedServerLauncher.create("testMap")
    // Adds stop(), which interrupts the main loop thread and waits up to 5 seconds for it to end.
    val app = new HeadlessApplication(cs) { def stop(): Unit = { mainLoopThread.interrupt(); mainLoopThread.join(5000) } }
    val client = new KryoClientWrapper(new Client(Config.KryoWriteBufferSize, Config.KryoObjectBufferSize))
    client.start()
    // Polls the client until some data matches pf; once r is set, later data in the same dequeue
    // is not taken.
    def next[T](pf: PartialFunction[AnyRef, T]): T = await {
      var r: Option[T] = None
      client.dequeueIncomingData(d => r.isEmpty && pf.isDefinedAt(d) && { r = Some(pf(d)); true })
      r
    }
    try {
      // The server's world is built on the application's thread, so the test waits for it before
      // connecting.
      await(Option(cs.server.world))
      // Connecting is retried until it succeeds, because the server may not be listening yet.
      await { client.connect(InetAddress.getByName(Config.remoteServerAddress)); Some(client.isConnected()).filter(identity) }
      client.sendTCP(InitialStateRequestData(2, new Tick(0)))
      val init = next { case d: InitialStateData => d }
      // Two local players must get two different colors.
      assertEquals(2, init.playerData.map(_.colorID).distinct.size)
      assertTrue(init.addedEntities.nonEmpty)
      init.playerData.foreach(p => client.sendTCP(PlayerReadyData(p.playerID)))
      // Each next call takes one hero, so this waits for two.
      val heroes = List.fill(2)(next { case AddEntityData(h: HeroCreationData) => h })
      assertEquals(init.playerData.toSet, heroes.map(_.playerData).toSet)
      heroes.foreach(h => assertEquals(init.initialCameraPosition, h.position))
    } finally {
      client.close()
      app.stop()
      cs.server.server.close()
    }
  }
}
