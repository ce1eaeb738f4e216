/*
 * Coroutine script that yields once, moves the map border, waits on one gatekeeper entity, then
 * moves the border again.
 */
package scripting
import ecs._
import entities.EntityCreator
import org.coroutines._
import progress.Progress

object P1M34 extends Script {
  def define(hs: HelperScripts, progress: Progress) =
    coroutine { (cf: ComponentFinder, mm: messaging.MessageManager, ec: EntityCreator) =>
      yieldval(())
      hs.moveMapBorder(cf, false, 31f, true)
      // The nested coroutine must finish before the second border move runs.
      call(hs.waitForGateKeeper(cf, hs.EntityIDRef(7758354733260160000L)))
      hs.moveMapBorder(cf, false, 126f, false)
      ""
    }
}
