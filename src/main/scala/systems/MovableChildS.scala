/*
 * Keeps a child entity at a fixed pose relative to a parent entity by steering it with physics
 * velocities. The child's pose relative to the parent is stored once, when the parent first
 * resolves: on add or, if the parent is not yet set up, on the first update. Each update composes
 * the parent's current transform with that stored local transform and sets the velocities needed
 * to reach the result.
 */
package systems

import components.TransformC
import ecs.Entity
import ecs.system.EntitySystem
import zenrelia.math.Vector2R
import physics.Box2DUtils
import systems.MovableS.calculateGlobal2LocalTransformMatrix
import utils.Implicits._
import com.badlogic.gdx.math.{Matrix3, Vector2}

class MovableChildS(val mm: ecs.messaging.MessageManager) extends EntitySystem[MovableChildCM, ecs.FixedTimeData] {
  /**
   * The stored matrix holds the child's offset and angle in the parent's frame, so moveChild can
   * rebuild the child's world pose from wherever the parent has moved.
   */
  private def setupLocalTransform(cm: MovableChildCM, tcParent: TransformC) = {
    val t = calculateGlobal2LocalTransformMatrix(cm.tc.position, cm.tc.angle, tcParent)
    cm.mc.localTransform.set(t)
  }

  override def onAddEntity(e: ecs.Entity, cm: MovableChildCM, td: ecs.FixedTimeData): Unit = {
    cm.mc.parent.setup(engine)
    // If the parent cannot be resolved here, no local transform is stored; moveChild repeats the
    // setup only when the parent reports it is not set up.
    cm.mc.parent.tryToResolve.foreach(parent => {
      setupLocalTransform(cm, parent.comp[TransformC])
    })
  }

  private def dist2Time(dist: Float): Long = math.max(1, (dist * 10f).toInt)

  private def moveChild(cmChild: MovableChildCM): Unit = {
    if (! cmChild.mc.parent.isSetup) {
      cmChild.mc.parent.setup(engine)
      cmChild.mc.parent.tryToResolve.foreach(parent => setupLocalTransform(cmChild, parent.comp[TransformC]))
    }
    cmChild.mc.parent.tryToResolve.foreach(parent => {
      val parentTransform = parent.comp[TransformC]
      // Target pose is parent translation, then parent rotation, then the local transform: parent
      // at (0,0) angle π/2 with local (1,0) angle 0 gives a child target of (0,1) at angle π/2.
      val t = new Matrix3()
      t.translate(parentTransform.position)
      t.rotateRad(parentTransform.angle)
      t.mul(cmChild.mc.localTransform)
      val childPos = new Vector2()
      t.getTranslation(childPos)
      val angle = t.getRotationRad
      // The body is steered by velocities instead of having its position written, so physics
      // carries it to the target.
      val angularVelocity = Box2DUtils.getNecessaryAngularVelocity(cmChild.tc.angle, angle, 50)
      val linearVelocity = Box2DUtils.getNecessaryVelocity(new Vector2R(cmChild.tc.position), new Vector2R(childPos.x, childPos.y), 1000)
      cmChild.tc.setLinearVelocity(linearVelocity)
      cmChild.tc.setAngularVelocity(angularVelocity)
    })
  }

  override def updateEntity(entity: Entity, dt: ecs.FixedTimeData, cm: MovableChildCM): Unit = {
    moveChild(cm)
  }
}
