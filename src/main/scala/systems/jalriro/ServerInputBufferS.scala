/*
 * Buffers batched client inputs per client and player by client tick, and on each fixed update
 * releases one tick per client as ProxyInputM messages. Clients whose pool entry reports latency
 * and loss have a configured number of ticks held back first. update consumes all queued
 * ClientMultiInputM messages, advances each client's release tick, forwards or repeats inputs,
 * then trims released entries. createFutureClientInputDataArray reads the last inputs that update
 * released.
 */
package systems.jalriro

import client.{ClientID, PlayerID}
import config.Config
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem
import ecs.utils.Tick
import ecs.{ComponentFinder, FixedTimeData}
import network.{ClientInputArrayData, PlayerInputArrayData, PlayerInputData}
import server.ClientPool
import systems.ProxyInputS.ProxyInputM
import systems.jalriro.ServerInputBufferS.ClientMultiInputM

import scala.collection.mutable

object ServerInputBufferS {

  /**
   * One client's batch of player inputs, consumed by ServerInputBufferS.update.
   */
  class ClientMultiInputM(val clientID: ClientID,
                          val data: ClientInputArrayData
                         ) extends Message

}

class ServerInputBufferS(mm: MessageManager, clientPool: ClientPool) extends BaseSystem[FixedTimeData] {

  //@formatter:off
  private class ClientInputWrapper() {
    /**
     * Highest client tick received so far; -1 until any input arrives.
     */
    var latestClientTick: Tick = new Tick(-1)
    /**
     * Client tick released most recently; -1 means releasing has not started, which selects the
     * startup case in update.
     */
    var latestReleasedClientTick: Tick = new Tick(-1)
    /**
     * Per player, client tick to (input, server tick of arrival); a repeated client tick
     * overwrites the earlier entry.
     */
    val inputs = mutable.HashMap[PlayerID, mutable.HashMap[Tick, (PlayerInputData, Tick)]]()
    /**
     * Last input forwarded per player, reused when the tick to release is missing.
     */
    var latestReleasedData = new mutable.HashMap[PlayerID, PlayerInputData]()
  }
  //@formatter:on

  private val inputBuffer = mutable.Map[ClientID, ClientInputWrapper]()

  def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    mm.consumeAll[ClientMultiInputM].foreach(pi => {
      val clientInputBuffer = inputBuffer.getOrElseUpdate(pi.clientID, new ClientInputWrapper())
      val players = pi.data.players
      players.foreach(player => {
        val playerInputBuffer = clientInputBuffer.inputs.getOrElseUpdate(player.playerID, new mutable.HashMap[Tick, (PlayerInputData, Tick)]())
        //Inputs count backwards from the reference tick
        var tickOffset = new Tick(0)
        player.inputs.foreach(pid => {
          // With referenceTick 10 and three inputs, they are stored under client ticks 10, 9 and
          // 8.
          val clientTick = pi.data.referenceTick - tickOffset
          tickOffset += new Tick(1)
          playerInputBuffer += ((clientTick, (pid, dt.tick)))
          clientInputBuffer.latestClientTick = Tick.max(clientTick, clientInputBuffer.latestClientTick)
        })
      })
    })

    inputBuffer.foreach(clientInputBuffer => {
      if (clientPool.contains(clientInputBuffer._1)) {
        // With a buffer size of 0, startup releases the latest received tick immediately.
        val inputBufferSize = if(clientPool.get(clientInputBuffer._1).hasLatencyAndLoss) Config.ServerInputBufferSize else new Tick(0)
        // Uses the smallest player buffer, so a client counts only as buffered as its emptiest
        // player; with no players it is 0.
        val numTicksBuffered = if(clientInputBuffer._2.inputs.isEmpty) 0 else  clientInputBuffer._2.inputs.map(f => f._2.size).min
        if (numTicksBuffered <= 1) {
          //Case 1: We are not buffering any ticks, or just one, so the released tick is reset
          clientInputBuffer._2.latestReleasedClientTick = new Tick(-1)
        } else if (clientInputBuffer._2.latestReleasedClientTick.value == -1 && numTicksBuffered > 1) {
          //Case 2: We are starting up, so we just release however many are specified to be buffered. In the next iteration,
          //We will have 1 more than the specified amount, and enter case 3 where a tick is released regularly
          clientInputBuffer._2.latestReleasedClientTick = clientInputBuffer._2.latestClientTick - inputBufferSize
        } else {
          //Case 3: We are already releasing ticks regularly. We just continue to do so in-order.
          clientInputBuffer._2.latestReleasedClientTick = clientInputBuffer._2.latestReleasedClientTick + new Tick(1)
        }
        // For example, at startup with latestClientTick 20 and buffer size 3 this is 17, then 18,
        // 19 on later updates.
        val clientTickToRelease = clientInputBuffer._2.latestReleasedClientTick
        val playerInputBuffers = clientInputBuffer._2.inputs

        //Forward the selected input tick
        playerInputBuffers.foreach(playerInputBuffer => {
          playerInputBuffer._2.get(clientTickToRelease) match {
            case Some(pidTuple) =>
              clientInputBuffer._2.latestReleasedData += ((playerInputBuffer._1, pidTuple._1))
              mm.push(new ProxyInputM(playerInputBuffer._1.value, pidTuple._1))
              val inputLatency = dt.tick - pidTuple._2
            // A missing tick repeats the player's last released input; if none was ever released,
            // nothing is sent.
            case None =>
              println(s"No input for client available for client tick $clientTickToRelease")
              clientInputBuffer._2.latestReleasedData.get(playerInputBuffer._1).foreach(pd => {
                println("Sending out stale input data, hoping that is ok: " + pd)
                mm.push(new ProxyInputM(playerInputBuffer._1.value, pd))
              })
          }
          // Set once per player, always to the same tick.
          clientPool.get(clientInputBuffer._1).clientInputTick = clientTickToRelease
        })

        //Drop all inputs up to and including the released tick
        clientInputBuffer._2.inputs.foreach {
          // Ticks at or below the release point are removed, so any skipped ticks go too; after a
          // reset to -1, no non-negative tick is removed.
          case (_, playerInputData) => playerInputData.retain((t, input) => t > clientTickToRelease)
        }
      }
    })

  }

  /**
   * Clients with nothing buffered add nothing.
   */
  def createFutureClientInputDataArray(clientIDs: Set[ClientID], max: Int) : ClientInputArrayData = {
    val ret = mutable.HashMap[PlayerID, mutable.HashMap[Tick, PlayerInputData]]()
    clientIDs.foreach(clientID => {
        inputBuffer.get(clientID).foreach(ciw => {
          ciw.latestReleasedData.foreach(latestData => {
            val playerID = latestData._1
            val pid = latestData._2
            //@formatter:off
            val playerHashMap = ret.getOrElseUpdate(playerID, new mutable.HashMap[Tick, PlayerInputData]())
            // All entries use key 0, so a player found under several clients keeps only the last
            // one written.
            playerHashMap += ((new Tick(0), pid))
            //@formatter:on
          })
        })
      })
    // Reference tick 0, and each player's array holds at most one input.
    new ClientInputArrayData(new Tick(0), ret.toList
      .map(playerData =>
        new PlayerInputArrayData(
          playerData._1,
          playerData._2.toList
            .sortBy(f => f._1)
            .map(f => f._2)
            .toArray
        )
      ).toArray
    )
  }
}
