/*
 * Scripts an encounter as a coroutine: it sets map borders, waits for the hero to spawn and pass x
 * 160, then narrows the borders to 150–280 and runs four enemy waves. Each wave is awaited through
 * call, so the next starts only after the previous run finishes.
 */
package scripting

import com.badlogic.gdx.math.MathUtils
import components.TransformC
import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.{EntityCreator, RangerCreationData, TentacleCreationData}
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress
import systems.lannonia.GoRenderS._

object P1M43 extends Script {
  override def define(hs: HelperScripts, progress: Progress) = coroutine {
    (cf: ComponentFinder, em: MessageManager, ec: EntityCreator) =>
      hs.moveMapBorders(cf, -23f, 280f, true)
      val hero = call(hs.waitForHeroSpawn(cf))
      call(hs.sleep(30))
      em.push(QueueGoIndicator())
      // The hero's transform is re-checked on each wait, so the borders close around the hero only
      // once it has crossed 160.
      call(hs.waitFor(() => hero.comp[TransformC].position.x > 160))
      hs.moveMapBorders(cf, 150f, 280f)
      val w1 = new Wave(1)
      w1.add(RangerCreationData(new Vector2R(200.3495f, 13.131682f), MathUtils.HALF_PI, true))
      call(w1.run(ec, em))
      val w2 = new Wave(2)
      w2.add(RangerCreationData(new Vector2R(174.26581f, 55.447063f), -0.9431042f, true))
      call(w2.run(ec, em))
      val w4 = new Wave(3)
      w4.add(TentacleCreationData(1498556605942548480L, new Vector2R(184.38783f, 28.587261f), -0.24960256f, true, true, true, false))
      w4.add(TentacleCreationData(9102004483825560576L, new Vector2R(263.4763f, 12.6371975f), -0.20643055f, true, true, true, true))
      call(w4.run(ec, em))
      val w3 = new Wave(4)
      w3.add(RangerCreationData(new Vector2R(225.00208f, 60.17547f), -MathUtils.HALF_PI-0.2f, true))
      w3.add(RangerCreationData(new Vector2R(174.26581f, 55.447063f), -0.9431042f, true))
      call(w3.run(ec, em))
      // Pushed again only after the fourth wave's run has finished.
      em.push(QueueGoIndicator())
      hs.moveMapBorder(cf, false, 370f)
      ""
  }

}
