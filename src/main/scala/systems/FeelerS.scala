/*
 * FeelerS turns the contacts of an entity's feeler fixture into ground and wall tangents once per
 * fixed step. It folds the transform's ongoing contacts into these tangents and a ground velocity.
 * It then stores them in the FeelerC with the touched ground entity, an off-ground step counter
 * and an averaged ground direction.
 */
package systems

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import ecs._
import ecs.system.EntitySystem
import zenrelia.math.{MU, Vector2R}
import _root_.utils.Implicits._

class FeelerS(physicsS: TransformS) extends EntitySystem[FeelerCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: FeelerCM, td: FixedTimeData): Unit = {
    // Updates compare each contact's fixture index with the index this reference reports.
    cm.f.fixtureRef.setup(physicsS)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: FeelerCM): Unit = {
    // This is set inside the fold, so the last ground contact visited wins.
    var groundEntity: Option[Entity] = None

    // Collects ground and wall directions from the contacts of the feeler fixture
    val (leftGroundVector, rightGroundVector, leftWallVector, rightWallVector, groundVelocity) = cm.tc.ongoingContacts.values.foldLeft(
      (Option.empty[Vector2R], Option.empty[Vector2R], Option.empty[Vector2R], Option.empty[Vector2R], new Vector2R())
    ){ (a, b) =>
      val thisFilterIndex = b.thisFixtureIndex
      // Contacts on other fixtures of this entity are ignored, as are contacts without a collision
      // point.
      if(thisFilterIndex != cm.f.fixtureRef.getFixtureIndex) a
      else {
        b.collisionPoint match {
          case Some(cc) =>
            // This is the unit direction from the entity to the contact point, and its angle
            // decides ground, left wall or right wall.
            val dir = new Vector2(cc.x - cm.tc.position.x, cc.y - cm.tc.position.y).nor
            val dirAngle = dir.angleRad
            val onGround = dirAngle <= -MU.PI_QUARTER + 0.5f && dirAngle >= -MU.PI_QUARTER * 3 - 0.5f
            val onLeftWall = dirAngle < -MU.PI_QUARTER * 3 - 0.5f || dirAngle >  2.3561945f
            val onRightWall = dirAngle > -MU.PI_QUARTER + 0.5f && dirAngle < MU.PI_QUARTER

            // Each tangent is the direction turned a quarter turn, so for dir (0, -1) left is (-1,
            // 0) and right is (1, 0).
            val leftGroundVector: Option[Vector2R] = if(onGround) Some(new Vector2R(dir.y, -dir.x)) else None
            val rightGroundVector: Option[Vector2R] = if(onGround) Some(new Vector2R(-dir.y, dir.x)) else None
            val leftWallVector: Option[Vector2R] = if(onLeftWall) Some(new Vector2R(-dir.y, dir.x)) else None
            val rightWallVector: Option[Vector2R] = if(onRightWall) Some(new Vector2R(-dir.y, dir.x)) else None
            // This is the other body's velocity at this entity's position, or zero without a
            // TransformC, and it is kept only for ground contacts.
            val vel: Vector2R = b.eOther().compOption[TransformC].fold(new Vector2R())(_.linearVelocityAt(cm.tc.position))
            val finalVel: Vector2R = if(onGround) vel else a._5

            if(onGround) groundEntity = Some(b.eOther())

            // A new left tangent replaces the kept one only when its signed angle distance to the
            // kept angle plus PI_QUARTER is negative.
            val finalLeftGroundVector = if(leftGroundVector.isEmpty) a._1
            else if (a._1.isEmpty) leftGroundVector
            else if(MU.getSignedAngleDist(dirAngle, a._1.get.angleRad + MU.PI_QUARTER) < 0) leftGroundVector else a._1

            // The kept right tangent's angle minus HALF_PI gives back its contact direction, so
            // the greater direction angle wins.
            val finalRightGroundVector = if(rightGroundVector.isEmpty) a._2
            else if (a._2.isEmpty) rightGroundVector
            else if(dirAngle > MU.clampAngle(a._2.get.angleRad - MathUtils.HALF_PI)) rightGroundVector else a._2

            (finalLeftGroundVector, finalRightGroundVector,
              leftWallVector.orElse(a._3), rightWallVector.orElse(a._4), finalVel)
          case None => a
        }
      }
    }

    cm.f.leftGroundVector = leftGroundVector
    cm.f.rightGroundVector = rightGroundVector
    cm.f.groundVelocity set groundVelocity
    cm.f.groundEntity = groundEntity

    // This counts consecutive steps without any ground tangent.
    if(cm.f.leftGroundVector.isDefined || cm.f.rightGroundVector.isDefined) {
      cm.f.offGroundTime = 0
    }
    else cm.f.offGroundTime = cm.f.offGroundTime + 1l

    // The left tangent is negated before averaging: left (-1, 0) and right (1, 0) give (1, 0),
    // which is also the default with no ground.
    cm.f.averageGroundVector = if(leftGroundVector.isDefined && rightGroundVector.isDefined) {
      new Vector2R(
        (-leftGroundVector.get.x + rightGroundVector.get.x) / 2,
        (-leftGroundVector.get.y + rightGroundVector.get.y) / 2
      )
    }
    else if(leftGroundVector.isDefined) {
      new Vector2R(
        -leftGroundVector.get.x,
        -leftGroundVector.get.y
      )
    }
    else if(rightGroundVector.isDefined) {
      rightGroundVector.get
    }
    else new Vector2R(1f, 0f)

    cm.f.leftWallVector = leftWallVector
    cm.f.rightWallVector = rightWallVector
  }
}
