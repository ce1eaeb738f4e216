/*
 * Script coroutine that awaits the hero's spawn, finds the left and right map-border entities,
 * pauses, then queues a go indicator via the message manager.
 */
package scripting

import components.identity.MapBorderC
import ecs.ComponentFinder
import ecs.messaging.MessageManager
import org.coroutines._
import org.coroutines.{call => await}

object BeginnerMap01 extends Script {
	override def define(hs: HelperScripts, progress: _root_.progress.Progress) = coroutine {(cf: ComponentFinder, mm: MessageManager, ec: entities.EntityCreator) =>
		val hero = await(hs.waitForHeroSpawn(cf))
		// head throws if no entity has left set; the next line likewise needs one with left unset.
		val leftMapBorder = cf.getAllEntities[MapBorderC].filter(e => e.comp[MapBorderC].left).head
		val rightMapBorder = cf.getAllEntities[MapBorderC].filter(e => !e.comp[MapBorderC].left).head
		await(hs.sleep(30))
		mm.push(systems.lannonia.GoRenderS.QueueGoIndicator())
		""
	}
}
