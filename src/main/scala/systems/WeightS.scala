package systems

import components.{JointC, RopeJointInfo, TransformC}
import ecs.messaging.MessageManager
import zenrelia.math.Vector2R
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

/** Manages things with [[components.identity.WeightC]] components.
  *  - Attach the rope to whoever acts upon the weight, release it otherwise
  *  - Reset weight position if it is out of bounds
  */
class WeightS(mm: MessageManager) extends EntitySystem[WeightCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: WeightCM, td: FixedTimeData): Unit = {
    cm.w.rope.setup(engine)
  }

  def updateEntity(entity: Entity, dt: FixedTimeData, cm: WeightCM): Unit = {
    var ropeJoint = cm.w.rope().comp[JointC].getJointInfo.asInstanceOf[RopeJointInfo]

    cm.a.actedUponBy.tryToResolve match {
      case Some(actor) =>
        ropeJoint = cm.w.rope().comp[JointC].getJointInfo.asInstanceOf[RopeJointInfo]
        // The rope is configured only when it is inactive, so it is set once per grab, not reset
        // every tick.
        if (!ropeJoint.isActive) {
          // Links the weight to its actor with length 3, then snaps both ends to their current
          // positions.
          ropeJoint.set(true, entity.ID, actor.ID,
            new Vector2R(), new Vector2R(), 3f)
          //Force positions
          ropeJoint.forcePositions(entity.comp[TransformC].position, actor.comp[TransformC].position)
        }
      case None =>
        ropeJoint = cm.w.rope().comp[JointC].getJointInfo.asInstanceOf[RopeJointInfo]
        // With no actor, the rope is released.
        if (ropeJoint.isActive)
          ropeJoint.setActive(false)
    }

    //Respawn the weight if it goes too low
    if (cm.tc.position.y < 0) {
      // While below zero, the weight cannot be acted upon; it returns to its initial position with
      // no motion.
      cm.a.canBeActedUpon = false
      cm.tc.setTransform(cm.w.initialPosition, 0f)
      cm.tc.setLinearVelocity(new com.badlogic.gdx.math.Vector2(0, 0))
      cm.tc.setAngularVelocity(0f)
    } else {
      cm.a.canBeActedUpon = true
    }
  }
}
