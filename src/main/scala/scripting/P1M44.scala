package scripting

import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines._
import progress.Progress
import systems.lannonia.GoRenderS.QueueGoIndicator

/**
  * A script that widens the map borders, waits for the hero and then moves the map border
  * each time a gate keeper is reached.
  */
object P1M44 extends Script {

  /**
   * The coroutine takes the finder, message manager and entity creator, yields Unit at each
   * suspension and ends with a String result.
   */
  override def define(hs: HelperScripts, progress: Progress): Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String] = {
    import hs._

    coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
      // widen the map borders
      moveMapBorders(cf, -42, 110, true)

      // wait for our hero to spawn
      val hero = waitForHeroSpawn(cf)

      // sleep briefly
      sleep(30)

      // A go indicator is queued after each stage, prompting the player toward the next gate
      // keeper.
      mm.push(QueueGoIndicator())

      // wait for us to reach the gate keeper
      waitForGateKeeper(cf, EntityIDRef(985275141073693696L))

      // move the map border
      moveMapBorder(cf, false, 270, false)

      mm.push(QueueGoIndicator())

      // wait for us to reach the second gate keeper
      waitForGateKeeper(cf, EntityIDRef(998957883523062784L))

      moveMapBorder(cf, false, 306, false)

      // The final indicator follows the last border move, after which the script returns an empty
      // string.
      mm.push(QueueGoIndicator())

      ""
    }
  }
}
