/*
 * Each fixed-time tick, sends queued player-ready and initial-state requests to the server over
 * TCP. When a snapshot manager is present, it also buffers each player's input per tick and sends
 * the recent window, compressed, over UDP. The buffer keeps only the last
 * Config.InputsPerClientUpdate ticks, so each packet repeats earlier inputs, newest first. If the
 * client simulates latency and loss and lag or jitter is configured, sending runs on a new thread
 * that sleeps and may drop the packet.
 */
package systems.garrobex

import java.lang.Runnable

import client.{ClientID, ClientWrapper, PlayerID}
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.{ComponentFinder, FixedTimeData}
import ecs.utils.Tick
import network.{ClientInputArrayData, CompressedClientInputArrayData, InitialStateRequestData, PlayerInputArrayData, PlayerInputArrayDataCompressor, PlayerInputData, PlayerReadyData}
import simulation.SnapshotManagerS

import scala.collection.mutable.HashMap

class PlayerReadyM(val playerID: PlayerID) extends Message
class ClientInitialStateRequestM(val clientID: ClientID, val numPlayers: Int, val clientTick: Tick) extends Message

class ClientSendUpdateS(client: ClientWrapper, mm: MessageManager, sm: Option[SnapshotManagerS]) extends BaseSystem[FixedTimeData] {

  /**
   * Keyed by player, then by tick; only update reads or writes it.
   */
  private val inputBuffer = new HashMap[PlayerID, HashMap[Tick, PlayerInputData]]

  override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    mm.consumeAll[PlayerReadyM].foreach(m => client.sendTCP(PlayerReadyData(m.playerID)))
    mm.consumeAll[ClientInitialStateRequestM].foreach(s => client.sendTCP(InitialStateRequestData(s.numPlayers, s.clientTick)))

    if (sm.isDefined) {
      val playerInputs = sm.get.getInputs(dt.tick)
      for (tuple <- playerInputs) {
        val input = tuple._2.input
        var playerMap = inputBuffer.getOrElseUpdate(tuple._1, new HashMap)
        playerMap += (dt.tick -> input)
      }

      //remove old entries
      for (tuple <- inputBuffer) {
        val playerMap = tuple._2
        // With InputsPerClientUpdate = 3 at tick 10, ticks 8, 9 and 10 remain, since 8 + 3 > 10.
        playerMap.retain((tick, input) => {
          tick + Config.InputsPerClientUpdate > dt.tick
        })
      }

      // newest tick first
      val uncompressed: Array[PlayerInputArrayData] = inputBuffer.toList.map(x => {
        // Sorting on the negated tick puts the newest input first; player order follows hash map
        // iteration.
        new PlayerInputArrayData(x._1, x._2.toList.sortBy(k => -k._1).map(k => k._2).toArray)
      }).toArray
      val inputArray = PlayerInputArrayDataCompressor.compress(ClientInputArrayData(dt.tick, uncompressed))

      // The separate thread keeps send's sleep from stalling this system's update.
      if (Config.SimulatedLagUDPClient2Server <= 0 && Config.SimulatedJitterUDPClient2Server <= 0 || !client.hasLatencyAndLoss) {
        //normal sending
        send(inputArray)
      } else {
        //delayed sending
        new Thread(new Runnable {
          override def run(): Unit = {
            send(inputArray)
          }
        }).start()
      }
    }
  }

  private def send(data: CompressedClientInputArrayData) = {
    if (client.hasLatencyAndLoss) {
      if (Config.SimulatedLagUDPClient2Server > 0 || Config.SimulatedJitterUDPClient2Server > 0) {
        // Lag 100 and jitter 20 give a sleep of 100 to 120 ms.
        val latency = Config.SimulatedLagUDPClient2Server + MathUtils.random(0, Config.SimulatedJitterUDPClient2Server).toLong
        Thread.sleep(latency)
      }
      // A loss value of 0.1 drops about one packet in ten.
      if (Config.SimulatedPacketLossClient2Server <= 0 || Math.random > Config.SimulatedPacketLossClient2Server) {
        client.sendUDP(data)
      }
    } else {
      client.sendUDP(data)
    }
  }
}
