/*
 * Scripts one level as a single coroutine that runs top to bottom, suspending at each await. It
 * sets the map borders, waits for the hero to spawn, and after a 30-unit sleep queues the go
 * indicator. Once the hero passes x 160, it narrows the borders and runs four enemy waves one
 * after another. It then queues the indicator again and moves one border to 370.
 */
package scripting

import com.badlogic.gdx.math.MathUtils
import components.TransformC
import ecs.messaging.MessageManager
import ecs.{ComponentFinder, Entity}
import zenrelia.math.Vector2R
import org.coroutines._
import org.coroutines.{call => await}
import systems.lannonia.GoRenderS.QueueGoIndicator
import entities.{EntityCreator, RangerCreationData, TentacleCreationData}
import progress.Progress

object BeginnerMap03 extends Script {
  override def define(hs: HelperScripts, progress: Progress) = coroutine {
    (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>

      hs.moveMapBorders(cf, -23, 280, true)

      val hero = await(hs.waitForHeroSpawn(cf))

      await(hs.sleep(30))

      mm.push(QueueGoIndicator())

      // The condition is re-checked until the hero's x exceeds 160, so the new left border of 150
      // never lands ahead of the hero.
      await(hs.waitFor(() => hero.comp[TransformC].position.x > 160))

      hs.moveMapBorders(cf, 150, 280)

      val w1 = new Wave(1)
      w1.add(RangerCreationData(
        new Vector2R(200.3495f, 13.131682f), MathUtils.HALF_PI, true))
      // Each await suspends the script until that wave's run finishes, so waves never overlap.
      await(w1.run(ec, mm))

      val w2 = new Wave(2)
      w2.add(RangerCreationData(
        new Vector2R(174.26581f, 55.447063f), -0.9431042f, true))
      await(w2.run(ec, mm))

      val w4 = new Wave(3)
      w4.add(TentacleCreationData(
        1498556605942548480L,
        new Vector2R(184.38783f, 28.587261f), -0.24960256f, true,
        true, true, false))
      w4.add(TentacleCreationData(
        9102004483825560576L,
        new Vector2R(263.4763f, 12.6371975f), -0.20643055f, true,
        true, true, true))
      await(w4.run(ec, mm))

      val w3 = new Wave(4)
      w3.add(RangerCreationData(
        new Vector2R(225.00208f, 60.17547f), -math.Pi.toFloat / 2 - 0.2f, true))
      w3.add(RangerCreationData(
        new Vector2R(174.26581f, 55.447063f), -0.9431042f, true))
      await(w3.run(ec, mm))

      mm.push(QueueGoIndicator())

      hs.moveMapBorder(cf, false, 370)

      ""
  }
}
