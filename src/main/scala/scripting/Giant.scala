/*
 * Scripted sequence run as a coroutine: it waits for the hero, shifts the map borders, queues a go
 * indicator, and then looks up the giant entity.
 */
package scripting

import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines._
import progress.Progress
import components.identity.GiantC
import components.TransformC
import systems.lannonia.GoRenderS

object Giant extends Script {
  override def define(hs: HelperScripts, progress: Progress) = coroutine { (componentFinder: ComponentFinder, messageManager: MessageManager, entityCreator: EntityCreator) => {
    val hero = call(hs.waitForHeroSpawn(componentFinder))
    hs.moveMapBorders(componentFinder, -220f, 120f, true)
    call(hs.sleep(30))
    messageManager.push(GoRenderS.QueueGoIndicator())
    // Suspends the script until the hero's x position is greater than -12.
    call(hs.waitFor(() => hero.comp[TransformC].position.x > -12f))
    hs.moveMapBorder(componentFinder, true, -70f, false)
    // Calls get on the lookup result directly, so this step relies on an entity with GiantC
    // already existing.
    val g = componentFinder.getFirstEntityHaving[GiantC].get
    ""
  }}
}
