/*
 * Runs a per-entity queue of movement instructions in two phases. While the component is inactive,
 * the head instruction is started: timers, start position and flags are set and isActive is turned
 * on. While it is active, the head is executed each tick. When its timer runs out it is dequeued,
 * its follow-up is pushed to the front, and activity is cleared so the next tick starts the new
 * head. The companion object builds the parent-relative matrices that MovableChildS uses.
 */
package systems

import com.badlogic.gdx.math.{Matrix3, Vector2}
import components._
import ecs.Entity
import ecs.system.EntitySystem
import ecs.utils.Tick
import zenrelia.math.{EasingUtils, Vector2R}
import utils.Implicits._

class MovableS(val mm: ecs.messaging.MessageManager) extends EntitySystem[MovableCM, ecs.FixedTimeData] {
  override def onAddEntity(e: ecs.Entity, cm: MovableCM, td: ecs.FixedTimeData): Unit = {
  }

  /**
   * Ten ticks per unit of distance, at least one: a distance of 2.5 gives 25 ticks, and 0.05
   * rounds to 0 and becomes 1.
   */
  private def dist2Time(dist: Float): Long = math.max(1, (dist * 10f).toInt)

  override def updateEntity(entity: Entity, dt: ecs.FixedTimeData, cm: MovableCM): Unit = {
    if (cm.mc.isActive) {
      cm.mc.moveQueue.headOption match {
        case Some(instr: MoveToInstruction) =>
          if (instr.timeToTarget > new Tick(0)) {
            // steer towards an eased intermediate point between start and target
            val fullDist = cm.mc.from.dst(instr.target)
            val fullTime = dist2Time(fullDist)
            // The fraction falls from near 1 toward 0 as the countdown runs, so the eased weight
            // on the start point shrinks and the intermediate point slides to the target.
            val shouldHaveFraction = (instr.timeToTarget - 1f) / fullTime
            val shouldHaveFractionEased = EasingUtils.smoothstep(shouldHaveFraction)
            val intermediateTarget = new Vector2R(
              cm.mc.from.x * shouldHaveFractionEased + instr.target.x * (1 - shouldHaveFractionEased),
              cm.mc.from.y * shouldHaveFractionEased + instr.target.y * (1 - shouldHaveFractionEased)
            )
            val vel = physics.Box2DUtils.getNecessaryVelocity(new Vector2R(cm.tc.position), intermediateTarget, 1000)
            cm.tc.setLinearVelocity(vel)
            // Counts down one tick; once it reaches zero, the else branch completes the move.
            instr.timeToTarget -= 1
          } else {
            // Prepending the follow-up makes it run before the rest of the queue.
            cm.mc.moveQueue = cm.mc.moveQueue.dequeue._2
            instr.followUpWith.foreach(f => cm.mc.moveQueue = f +: cm.mc.moveQueue)
            cm.tc.setLinearVelocity(0, 0)
            // Clearing isActive lets the next tick start the new head in the inactive branch.
            cm.mc.isActive = false
            cm.mc.isMoving = false
            cm.mc.isRotating = false
          }
        case Some(instr: RotateInstruction) =>
          // Nothing here dequeues a rotation, so it keeps spinning while it stays at the head.
          cm.tc.setAngularVelocity(instr.speed)
        case Some(instr: MoveBackAndForthInstruction) =>
        case Some(instr: PauseInstruction) =>
          cm.tc.setLinearVelocity(0, 0)
          if (instr.pauseTime > new Tick(0)) {
            instr.pauseTime -= 1
          } else {
            cm.mc.moveQueue = cm.mc.moveQueue.dequeue._2
            instr.followUpWith.foreach(f => cm.mc.moveQueue = f +: cm.mc.moveQueue)
            cm.mc.isActive = false
            cm.mc.isMoving = false
            cm.mc.isRotating = false
          }
        // Also reached when the queue is empty while active, which stops both linear and angular
        // motion.
        case _ =>
          //no handled instruction left but mc is still active, so cancel activity
          cm.tc.setLinearVelocity(0, 0)
          cm.tc.setAngularVelocity(0)
          cm.mc.isActive = false
          cm.mc.isMoving = false
          cm.mc.isRotating = false
      }
    } else {
      if (cm.mc.moveQueue.nonEmpty) {
        cm.mc.moveQueue.head match {
          case instr: MoveToInstruction =>
            // The duration comes from the current distance, and from keeps the start point for
            // interpolation.
            val dist = cm.tc.position.dst(instr.target)
            instr.timeToTarget = dist2Time(dist)
            cm.mc.from.set(cm.tc.position)
            cm.mc.isActive = true
            cm.mc.isMoving = true
            cm.mc.isRotating = false
          case instr: PauseInstruction =>
            // The countdown is reloaded from the full duration every time the pause starts.
            instr.pauseTime = instr.time
            cm.mc.isActive = true
            cm.mc.isMoving = false
            cm.mc.isRotating = false
          case _: RotateInstruction =>
            cm.mc.isActive = true
            cm.mc.isMoving = true
            cm.mc.isRotating = true
          case instr: MoveBackAndForthInstruction =>
            // A back-and-forth instruction is dropped at once, leaving only its follow-up and
            // producing no motion.
            cm.mc.moveQueue = cm.mc.moveQueue.dequeue._2
            instr.followUpWith.foreach(f => cm.mc.moveQueue = f +: cm.mc.moveQueue)
            cm.mc.isActive = false
        }
      }
    }
  }
}

object MovableS {
  /**
   * Rotates by minus the parent angle, then translates by the world offset, then rotates by the
   * child angle. The result has translation R(-parentAngle)·offset and angle childAngle -
   * parentAngle: parent at origin angle π/2 and child at (0,1) angle π/2 give (1,0) and angle 0.
   */
  def calculateGlobal2LocalTransformMatrix(globalChildPosition: Vector2, globalChildAngle: Float, parentTransform: TransformC): Matrix3 = {
    val t = new Matrix3()
    t.rotateRad(-parentTransform.angle)
    t.translate(globalChildPosition.x - parentTransform.position.x, globalChildPosition.y - parentTransform.position.y)
    t.rotateRad(globalChildAngle)
    t
  }

  /**
   * The same computation as the Vector2 overload, for a Vector2R position.
   */
  def calculateGlobal2LocalTransformMatrix(globalChildPosition: Vector2R, globalChildAngle: Float, parentTransform: TransformC): Matrix3 = {
    val t = new Matrix3()
    t.rotateRad(-parentTransform.angle)
    t.translate(globalChildPosition.x - parentTransform.position.x, globalChildPosition.y - parentTransform.position.y)
    t.rotateRad(globalChildAngle)
    t
  }
}
