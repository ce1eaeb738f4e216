/*
 * Schedules joint creation for newly added entities through the Box2D creation queue instead of
 * building the joints at once.
 */
package systems

import com.badlogic.gdx.physics.box2d.World
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class JointAddS(mm: MessageManager, w: World, creationQueue: Box2DCreationQueue)
  extends EntitySystem[JointCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: JointCM, td: FixedTimeData): Unit = {
    // Joint setup is deferred through the creation queue, scheduled by the joint's creation tick.
    creationQueue.add(entity.ID, cm.jc.jointInfo.getCreationTick, true, () => {
      cm.jc.jointInfo.setup(entity, this, engine, w, td.tick)
      // This is registered only after setup has run, so removing the entity later calls the
      // joint's onRemove with the same world.
      cm.jc.removeListeners += (() => cm.jc.jointInfo.onRemove(w))
    })
  }

  /**
   * Does no work per tick; JointS handles joint updates.
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: JointCM): Unit = {

  }
}
