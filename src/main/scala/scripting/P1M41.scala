/*
 * Scripts a level as a coroutine over the CF, MM and EC handles: it sets map borders, waits for
 * the hero to spawn and pass x 85, then builds and runs four tentacle waves in order, queuing a go
 * indicator before and after them and moving a map border last.
 */
package scripting

import components._
import ecs.messaging.MessageManager
import entities.{EntityCreator, TentacleCreationData}
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress
import scripting.ScriptHelperTypes._
import systems.lannonia.GoRenderS

object P1M41 extends Script {
  def define(hs: HelperScripts, progress: Progress) = {
    coroutine { (cf: CF, mm: MM, ec: EC) =>
      hs.moveMapBorders(cf, -107, 139, true)
      val hero = hs.waitForHeroSpawn(cf)
      hs.sleep(30)
      mm.push(GoRenderS.QueueGoIndicator())
      // Takes a function so the hero's current position is read at each check, not once.
      hs.waitFor(() => hero.comp[TransformC].position.x > 85)
      // 112,263/14,0
      val w1 = new Wave(1)
      w1.add(TentacleCreationData(1498556605942548480L, new Vector2R(112.26313f, 13.999835f), 0.050961852f, true, true, true, true))

      w1.run(ec, mm)
      val w2 = new Wave(2)
      w2.add(TentacleCreationData(149826605942548480L, new Vector2R(63.91033f, 28.230694f), 0.13069737f, true, true, true, false))
      w2.run(ec, mm)
      val w3 = new Wave(3)
      w3.add(TentacleCreationData(149826605942548490L, new Vector2R(103.23553f, 59.9159f), -0.2912655f, true, true, true, true))
      w3.run(ec, mm)
      val w4 = new Wave(4)
      // Wave 4 reuses the positions and angles of waves 1 and 2, plus a third entry at negative x.
      w4.add(TentacleCreationData(1498556605942548400L, new Vector2R(112.26313f, 13.999835f), 0.050961852f, true, true, true, true))
      w4.add(TentacleCreationData(149826605942549480L, new Vector2R(63.91033f, 28.230694f), 0.13069737f, true, true, true, false))
      w4.add(TentacleCreationData(149826605942549580L, new Vector2R(-33.511505f, 35.96144f), -0.023502111f, true, true, true, false))
      w4.run(ec, mm)
      mm.push(GoRenderS.QueueGoIndicator())
      hs.moveMapBorder(cf, false, 288)
      ""
    }
  }
}
