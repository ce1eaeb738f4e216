/*
 * Buffers player inputs from MultiInputM messages by player and tick, and writes each input onto
 * that player's hero controls when its tick comes. Each update drains new messages into the
 * buffer, applies entries for the current tick, then drops entries at or before it.
 */
package systems.garrobex

import client.PlayerID
import components.ControllableC
import components.identity.HeroC
import ecs.{ComponentFinder, FixedTimeData}
import ecs.system.BaseSystem
import ecs.utils.Tick
import ecs.messaging.{Message, MessageManager}
import network.{PlayerInputArrayData, PlayerInputData}
import systems.garrobex.ClientInputBufferS.MultiInputM

import scala.collection.mutable

object ClientInputBufferS {

  /**
   * Holds one PlayerInputArrayData per player, each a run of inputs for consecutive ticks.
   */
  class MultiInputM(val data: Array[PlayerInputArrayData]) extends Message
}

class ClientInputBufferS(mm: MessageManager) extends BaseSystem[FixedTimeData] {


  /**
   * Maps each player to a tick-to-input map; a later input for the same tick replaces the earlier
   * one.
   */
  private val inputBuffer: mutable.Map[PlayerID, mutable.Map[Tick, PlayerInputData]] = mutable.Map()

  override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {

    mm.consumeAll[MultiInputM].foreach(multi => {
      multi.data
        .foreach(playerInputArrayData => {
          // offset from the current tick for each buffered input
          var index = new Tick(0L)
          playerInputArrayData.inputs.foreach((pid: PlayerInputData) => {

            // The first input lands on the current tick and each next one a tick later, so at tick
            // 10 three inputs fill ticks 10, 11 and 12.
            val tick = dt.tick + index
            index = index + new Tick(1L)
            val playerMap: mutable.Map[Tick, PlayerInputData] = inputBuffer.getOrElseUpdate(playerInputArrayData.playerID, mutable.HashMap())
            playerMap += (tick -> pid)
          })
        })

    })

    val curTick = dt.tick

    inputBuffer.foreach(playerArray => {

      playerArray
        ._2
        .get(curTick)
        .foreach((pi: PlayerInputData) => { //apply to all HeroC with correct PlayerID

          // Every hero with a matching player ID gets the input; with no match, the entry is
          // simply discarded in cleanup.
          cf
            .getAllEntities[HeroC]
            .filter(e => {
              e
                .comp[HeroC]
                .playerData
                .playerID == playerArray._1
            }).foreach(e => {
            val controllable = e.comp[ControllableC]
            controllable.moveLeft = pi.moveLeft
            controllable.moveRight = pi.moveRight
            controllable.extendRope = pi.extendRope
            controllable.shortenRope = pi.shortenRope
            controllable.shootDir = pi.shootDir
            controllable.shootGun = pi.shootGun
            controllable.use = pi.use
            controllable.float = pi.float
          })
        })

    })

    //remove everything older or equal to the current tick
    inputBuffer.foreach(playerArray => playerArray._2.retain((tick, _) => tick > curTick))

  }

}
