/*
 * Runs a level script as a coroutine: it sets the map border to 63, waits for the hero to spawn,
 * pauses, queues a go indicator, then moves the border to 247 and then 285. Each of those two
 * moves waits until its entity's GateKeeperC state machine reports "dead".
 */
package scripting

import components.identity.GateKeeperC
import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines._
import progress.Progress
import systems.lannonia.GoRenderS.QueueGoIndicator

object HellerBeginner03 extends Script {
	override def define(hs: HelperScripts, progress: Progress): ReturnType = coroutine {
		(cf: ComponentFinder, mm: MessageManager, ec: EntityCreator)  => {
			hs.moveMapBorder(cf, false, 63f, true)

			val hero = call(hs.waitForHeroSpawn(cf))
			call(hs.sleep(30))

			mm.push(QueueGoIndicator())
			// wait until the first gatekeeper is dead
			call(hs.waitFor(() => cf.getEntity(8878775164351308800L).fold(false)(e => {
				e.compOption[GateKeeperC].fold(false) { gc => gc.sm.isActive("dead") }
			})))

			hs.moveMapBorder(cf, false, 247f, false)

			// wait until the second gatekeeper is dead
			call(hs.waitFor(() => cf.getEntity(1743224518911100928L).fold(false)(e => {
				e.compOption[GateKeeperC].fold(false) { gc => gc.sm.isActive("dead") }
			})))

			hs.moveMapBorder(cf, false, 285f, false)

			""
		}
	}
}
