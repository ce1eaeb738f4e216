/*
 * After a helper sleep, queues a rotation on one entity looked up by fixed ID, then ends with an
 * empty string.
 */
package scripting

import components._
import ecs._
import ecs.messaging.MessageManager
import entities.EntityCreator
import org.coroutines._
import progress.Progress

object Testmap05 extends Script {
  override def define(hs:HelperScripts, progress:Progress) = coroutine { (cf:ComponentFinder, mm:MessageManager, ec:EntityCreator) => {
    hs.sleep(1)

    val rotGround = cf.getEntity(EntityID(4046074034685513728l))
    // If the lookup finds nothing, no instruction is queued.
    rotGround.foreach(g => {
      val c = g.comp[MovableC]
      // Appending keeps any moves already queued ahead of this rotation.
      c.moveQueue = c.moveQueue :+ new RotateInstruction(-0.2f)
    })
    ""
  }}
}
