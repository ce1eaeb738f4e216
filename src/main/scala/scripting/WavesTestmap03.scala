/*
 * Defines a script coroutine that calls sleep(30), then queues a rotation of -0.5 on one fixed
 * entity if it exists.
 */
package scripting

import ecs.messaging.MessageManager
import entities.EntityCreator
import components._
import org.coroutines._
import ecs._

object WavesTestmap03 extends Script {
  
  def define(hs: HelperScripts, progress: _root_.progress.Progress) = coroutine { (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>
    
    hs.sleep(30)
    
    val rotGround = cf.getEntity(EntityID(2631377525082523648L))
    // Appending keeps any queued instructions ahead of the rotation, and a missing entity is
    // skipped.
    rotGround.foreach { g => val c = g.comp[MovableC]; c.moveQueue = c.moveQueue :+ new RotateInstruction(-0.5f) }
    
    ""
  }
}
