/*
 * Scripts a level section as a coroutine that receives a ComponentFinder, MessageManager and
 * EntityCreator and runs its steps in order, using the HelperScripts members imported from hs. It
 * sets a map border, gets the hero from waitForHeroSpawn, and queues a go indicator. It then waits
 * on a gatekeeper entity's state and on the hero's x position before moving the borders further.
 * Three waves of tentacles follow, and the coroutine ends by queuing another go indicator and
 * moving the border to 1025.
 */
package scripting

import components.identity.GateKeeperC
import ecs.ComponentFinder
import ecs.messaging.MessageManager
import entities.EntityCreator
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress
import components.TransformC
import entities.TentacleCreationData
import systems.lannonia.GoRenderS.QueueGoIndicator

/** The second beginner map script. */
object BeginnerMap02 extends Script {
  /** Builds the script's coroutine on the given [[HelperScripts]] instance. */
  override def define(hs: HelperScripts, progress: Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) => {
    import hs._
    moveMapBorder(cf, false, 667f, true)
    val hero = waitForHeroSpawn(cf)
    sleep(30)
    mm.push(QueueGoIndicator())
    // The predicate stays false while the entity is absent or has no GateKeeperC, and turns true
    // only once its state machine has "dead" active.
    waitFor(() => cf.getEntity(1107728797254100992L)
      .fold(false)(_.compOption[GateKeeperC].fold(false)(_.sm.isActive("dead"))))
    moveMapBorder(cf, false, 855f, false)
    // The hero must pass x 738, and then 750, before the borders change and wave 1 starts.
    waitFor(() => hero.comp[TransformC].position.x > 738)
    moveMapBorders(cf, 710f, 855f, false)
    waitFor(() => hero.comp[TransformC].position.x > 750)
    // Wave 1
    val w1 = new Wave(1)
    w1.add(TentacleCreationData(2900112329741979648L, new Vector2R(775.8197f,15.387733f), 0.08247352f,true, true, true, true))
    w1.run(ec, mm)
    // Wave 2
    moveMapBorder(cf, false, 900, false)
    val w2 = new Wave(2)
    w2.add(TentacleCreationData(5087866036229499904L,new Vector2R(823.3627f,16.073826f),-0.16406398f,true, true, true, true))
    w2.add(TentacleCreationData(4342636251779641344L,new Vector2R(866.16125f,24.55923f),0.036664367f,true, true, true, true))
    w2.run(ec, mm)
    // Wave 3
    val w3 = new Wave(3)
    w3.add(TentacleCreationData(1156510120544113664L, new Vector2R(875.3637f,69.66403f), 0.086687565f, true, true, true, true))
    w3.add(TentacleCreationData(9021321345458607104L,new Vector2R(823.70404f,49.926353f),0.011505485f,true, true, true, true))
    w3.add(TentacleCreationData(9021321345458607104L,new Vector2R(836.0489f,49.5231f),-0.16355598f,true, true, true, false))
    w3.run(ec, mm)
    // A second go indicator is queued after wave 3, just before the border moves to 1025.
    mm.push(QueueGoIndicator())
    moveMapBorder(cf, false, 1025, false)
    ""
  }
  }
}
