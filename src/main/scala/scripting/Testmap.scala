/*
 * Scripts the test map as a coroutine that sets the initial map borders, waits for the hero, then
 * after each of two gate keeper waits moves a border to 118 and then 136, queuing a go indicator
 * each time.
 */
package scripting

import org.coroutines._
import ecs.messaging.MessageManager
import ecs.ComponentFinder
import entities.EntityCreator
import progress.Progress
import systems.lannonia.GoRenderS

/**
  * Script for the test map
  */
object Testmap extends Script {
  override def define(hs: HelperScripts, progress: Progress): Coroutine._3[ComponentFinder, MessageManager, EntityCreator, Unit, String] =
    coroutine { (cf: ComponentFinder, messageManager: MessageManager, ec: EntityCreator) =>

      hs.moveMapBorders(cf, -42, 108, true)

      val hero = hs.waitForHeroSpawn(cf)
      // Pauses before the first go indicator is queued.
      hs.sleep(30)
      messageManager.push(GoRenderS.QueueGoIndicator())

      // The gate keeper waits run in sequence, so the border reaches 118 before 136.
      hs.waitForGateKeeper(cf, hs.EntityIDRef(8379557004375368704L))
      hs.moveMapBorder(cf, false, 118, false)
      messageManager.push(GoRenderS.QueueGoIndicator())

      hs.waitForGateKeeper(cf, hs.EntityIDRef(5763562800171819008L))
      hs.moveMapBorder(cf, false, 136, false)
      messageManager.push(GoRenderS.QueueGoIndicator())

      ""
    }
}
