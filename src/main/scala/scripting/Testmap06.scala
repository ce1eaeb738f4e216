/*
 * Coroutine script that pauses with hs.sleep(1), then queues a 0.2 rotation on one fixed entity if
 * it is found, and returns an empty string.
 */
package scripting

import org.coroutines._
import ecs.EntityID
import components._

object Testmap06 extends Script {
  
  def define(hs: HelperScripts, progress: _root_.progress.Progress) = coroutine { (cf: ecs.ComponentFinder, mm: ecs.messaging.MessageManager, ec: entities.EntityCreator) => 
    
    hs.sleep(1)
    
    // set the ground entity rotating
    val rotGround = cf.getEntity(EntityID(6039573877220376576L))
    rotGround.foreach{ g => 
      val c = g.comp[MovableC]
      // Appends, so any instructions already in the queue are kept.
      c.moveQueue = c.moveQueue :+ new RotateInstruction(0.2f)
    }
    ""
  }
  
}
