/*
 * A coroutine script that sleeps 30 ticks, then sets up one wave with a pod shower between two
 * points and waits for it to finish.
 */
package scripting

import com.badlogic.gdx.math.Vector2
import components.identity._
import ecs.messaging.MessageManager
import ecs.ComponentFinder
import entities.EntityCreator
import org.coroutines._
import org.coroutines.{call => await}
import progress.Progress

object Testmap04 extends Script {
  def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) => {

    await(hs.sleep(30))

    val w1 = new Wave(1)
    hs.addPodShower(w1, new Vector2(-102f, 198f), new Vector2(-1f, 215f), 0.3f, 30, 120, PodBirthTypeNone)
    // Suspends the script until the wave's run coroutine completes.
    await(w1.run(ec, mm))

    ""
  }}
}
