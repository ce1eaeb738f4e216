/*
 * Turns beat-map and death messages into saved progress for the current map. Each update drains
 * both message queues, and two flags make each event reach the progress store at most once per
 * system instance. On a beat, the IDs of completed basic challenges and of every advanced
 * challenge are merged into one set, then saved with the time and combo.
 */
package systems

import ecs.ComponentFinder
import ecs.FixedTimeData
import ecs.messaging.Message
import ecs.messaging.MessageManager
import ecs.system.BaseSystem
import ecs.utils.Tick
import map.MapInfo
import player.ChallengeStateCompleted
import player.Challenges
import progress.Progress

object BeatMapS {
  case class BeatMapM(time: Tick, comboMeter: Int) extends Message
  case class DeathM() extends Message
}

class BeatMapS(mm: MessageManager, mi: MapInfo, progress: Progress, challenges: Challenges) extends BaseSystem[FixedTimeData] {
  import systems.BeatMapS._

  /**
   * Once set, these flags stay true, so later messages are still consumed but ignored.
   */
  private var beat = false
  private var death = false

  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    // Record in the progress that the player beat the map
    mm.consumeAll[BeatMapM].foreach(m => {
      if(!beat){
        // Collect the IDs of the finished challenges
        val completedBasicChallenges: Set[Int] = challenges.basic
          .collect { case challenge if challenge.getState == ChallengeStateCompleted => challenge.getID }
          .toSet

        // Unlike the basic list, advanced IDs are taken without checking their state.
        val completedAdvancedChallenge = challenges.advanced.map(_.getID)

        // Saving right away keeps the result even if the game quits before the next update.
        progress.beatMap(mi.getFilename, m.time, m.comboMeter, completedBasicChallenges ++ completedAdvancedChallenge)
        progress.save()
        beat = true
      }
    })
    mm.consumeAll[DeathM].foreach(m => {
      if(!death){
        progress.addDeathCounter(mi.getFilename)
        progress.save()
        death = true
      }
    })
  }
}
