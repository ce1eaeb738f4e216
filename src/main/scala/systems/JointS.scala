/*
 * Advances each joint on every fixed tick by passing the entity, world, this system and the tick
 * number to its joint info.
 */
package systems

import com.badlogic.gdx.physics.box2d.World
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{ComponentFinder, Entity, FixedTimeData}

class JointS(mm: MessageManager, w: World, creationQueue: Box2DCreationQueue)
  extends EntitySystem[JointCM, FixedTimeData] {

  /**
   * Does nothing on add, because JointAddS queues joint creation.
   */
  override def onAddEntity(entity: Entity, cm: JointCM, td: FixedTimeData): Unit = {}

  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    super.warmstart(td, cf)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: JointCM) = {
    cm.jc.jointInfo.update(entity, w, this, dt.tick)
  }
}
