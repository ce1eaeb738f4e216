/*
 * Runs as a coroutine that first sets both map borders, waits for the hero to spawn, pauses, and
 * queues a go indicator. It then waits for the hero to pass an x threshold before moving the left
 * border. Next it runs three tentacle waves in turn. Each wave is followed by another go indicator
 * and a move of the right border further out. Every `call` suspends this coroutine until the
 * called one finishes, so each border move waits for the wave before it.
 */
package scripting

import ecs.messaging.MessageManager
import ecs.{Entity, ComponentFinder}
import entities.{TentacleCreationData, EntityCreator}
import org.coroutines._
import progress.Progress
import systems.lannonia.GoRenderS

/** Three waves of tentacles, each followed by moving the map border further to the right. */
object P1M42 extends Script {
  /** @inheritdoc */
  override def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
    import hs._
    // Only this first call moves the borders instantly; every later call moves a single border.
    moveMapBorders(cf, -130f, 42f, true)
    val hero: Entity = call(waitForHeroSpawn(cf))
    call(sleep(30))
    mm.push(GoRenderS.QueueGoIndicator())
    // Suspends until the hero's x-position exceeds -17.786163.
    call(waitFor(() => hero.comp[components.TransformC].position.x > -17.786163f))
    // The expression gives -17f.
    moveMapBorder(cf, left = true, -8 + -9f)

    val w1 = new Wave(1)
    import w1._
    add(TentacleCreationData(1498556605942548480L, new zenrelia.math.Vector2R(-12.064522f, 43.25099f), -1.5141423f, true, true, true, false))
    add(TentacleCreationData(1498556605942548290L, new zenrelia.math.Vector2R(9.853631f, 63.736454f), 2.6947134f, true, true, true, false))
    call(run(ec, mm))

    mm.push(GoRenderS.QueueGoIndicator())
    // The new border at 184 lies right of wave 2's spawn at x 144.35.
    moveMapBorder(cf, left = false, 184f)

    val w2 = new Wave(2)
    w2.add(TentacleCreationData(1498556605942548590L, new zenrelia.math.Vector2R(144.34715f, 17.753643f), -1.9245622f, true, true, true, true))
    call(w2.run(ec, mm))

    mm.push(GoRenderS.QueueGoIndicator())
    // The new border at 286.33 lies right of every wave 3 spawn, the largest of which is at x
    // 256.52.
    moveMapBorder(cf, left = false, 286.32513f)

    val w3 = new Wave(3)
    w3.add(TentacleCreationData(149826605942548490L, new zenrelia.math.Vector2R(229.5369f, 47.760582f), 0.4577731f, true, true, true, true))
    w3.add(TentacleCreationData(149826605943148490L, new zenrelia.math.Vector2R(243.7092f, 51.204613f), -0.28090322f, true, true, true, true))
    w3.add(TentacleCreationData(149826605944448490L, new zenrelia.math.Vector2R(256.51962f, 44.565968f), -0.8111563f, true, true, true, true))
    w3.add(TentacleCreationData(149826605944448590L, new zenrelia.math.Vector2R(249.32703f, 26.685562f), -2.5015907f, true, true, true, false))
    w3.add(TentacleCreationData(149826605944448690L, new zenrelia.math.Vector2R(229.49432f, 24.15998f), 2.0520122f, true, true, true, false))
    call(w3.run(ec, mm))

    mm.push(GoRenderS.QueueGoIndicator())
    moveMapBorder(cf, left = false, 333.32513f)

    ""
  }
}
