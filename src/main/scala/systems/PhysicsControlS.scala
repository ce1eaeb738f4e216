package systems

import com.badlogic.gdx.math.MathUtils
import components._
import config.Config
import ecs._
import ecs.system.EntitySystem
import ecs.utils.Tick

/** Sets hero forces according to key pressed by player. */
class PhysicsControlS extends EntitySystem[PhysicsControlCM, FixedTimeData] {

  def updateEntity(entity: Entity, dt: FixedTimeData, cm: PhysicsControlCM) = {
    import cm._

    // Don't control if predicting.
    val control = optional.cn == null || !optional.cn.getPredict

    if (control) {
      // moveRight takes priority when both keys are held.
      val moveX = if (c.moveRight) 1 else if (c.moveLeft) -1 else 0

      var hPuls = 10f * moveX
      var vPuls = 0f

      // The rope pulls toward the anchor side only while attached and not extending. An anchor at
      // exactly the same x gives neither side.
      val ropeInducedRight = hs.rope().comp[JointC].jointInfo.isActive && !c.extendRope &&
        hs.rope().comp[JointC].jointInfo.getPositionB.x > tc.position.x
      val ropeInducedLeft = hs.rope().comp[JointC].jointInfo.isActive && !c.extendRope &&
        hs.rope().comp[JointC].jointInfo.getPositionB.x < tc.position.x

      // A ground vector replaces the base 10 * moveX. Key input uses force 75 and a rope-only pull
      // uses 30. With no ground vector, the base push stays.
      if ((c.moveRight || ropeInducedRight) && feet.rightGroundVector.isDefined) {
        val force = if (c.moveRight) 75f else 30f
        val groundVector = feet.rightGroundVector.get
        hPuls = (groundVector.x * force)
        vPuls = (groundVector.y * force)
      } else if ((c.moveLeft || ropeInducedLeft) && feet.leftGroundVector.isDefined) {
        val force = if (c.moveLeft) 75f else 30f
        val groundVector = feet.leftGroundVector.get
        hPuls = (groundVector.x * force)
        vPuls = (groundVector.y * force)
      }

      //Rope can cause pull towards wall, but only horizontally. Hero needs to be pushed onto wall, and sucked to wall with slight vertical force.
      if (ropeInducedRight && !feet.isOnGround && feet.rightWallVector.isDefined) {
        val force = 15f
        val wallVector = feet.rightWallVector.get
        hPuls += (wallVector.x * force)
        vPuls += (wallVector.y * force)
      } else if (ropeInducedLeft && !feet.isOnGround && feet.leftWallVector.isDefined) {
        val force = 15f
        val wallVector = feet.leftWallVector.get
        hPuls -= (wallVector.x * force)
        vPuls -= (wallVector.y * force)
      }
      // This extra push of 5 into the wall applies on the ground too. In the air it adds to the 15
      // above.
      if (ropeInducedRight && feet.rightWallVector.isDefined) {
        val wallVector = feet.rightWallVector.get
        hPuls += (wallVector.x * 5)
        vPuls += (wallVector.y * 5)
      } else if (ropeInducedLeft && feet.leftWallVector.isDefined) {
        val wallVector = feet.leftWallVector.get
        hPuls += (-wallVector.x * 5)
        vPuls += (-wallVector.y * 5)
      }

      // Damping is only queued when not dashing: 2.8 on ground, 0.4 airborne.
      if (dc.activeTimer == Tick(0)) {
        if (feet.isOnGround) {
          tc.linearDampingQueue.add("PhysicsControlS", 0, 2.8f)
        } else {
          tc.linearDampingQueue.add("PhysicsControlS", 0, 0.4f)
        }
      }

      //If direction change, strong puls to simulate a real-person-being-on-ice-feel.
      if (hPuls > 0f && tc.linearVelocity.x < 0f) {
        hPuls *= 2f
        vPuls *= 2f
      }
      if (hPuls < 0f && tc.linearVelocity.x > 0f) {
        hPuls *= 2f
        vPuls *= 2f
      }
      //If low x velocity, multiply by a lot to make sure x velocity is overcomed: friction and density can really stop that damn hero sometimes.
      if ((tc.linearVelocity.x < 15f && hPuls > 0f) && !feet.isOnGround) {
        hPuls *= 3f
      } else if ((tc.linearVelocity.x > -15f && hPuls < 0f) && !feet.isOnGround) {
        hPuls *= 3f
      } else if (feet.isOnGround) {
        hPuls *= 1.2f
        vPuls *= 1.2f
      }

      //Player gets better control over the hero when in water.
      if (s.swimming) {
        hPuls *= 2f
      }

      //Stops the player from pushing hero in the direction where there is wall.
      if (feet.leftWallVector.isDefined && !feet.isOnGround) {
        hPuls = Math.max(0f, hPuls)
      }
      //Stops the player from pushing hero in the direction where there is wall.
      if (feet.rightWallVector.isDefined && !feet.isOnGround) {
        hPuls = Math.min(0f, hPuls)
      }

      if (hs.rope().comp[JointC].jointInfo.isActive) {
        val jointInfo = hs.rope().comp[JointC].getJointInfo.asInstanceOf[RopeJointInfo]

        //Give it a scrap in the air.
        if (!feet.isOnGround) {
          val multiplier = 2.8f
          hPuls *= multiplier
          vPuls *= multiplier
        }

        val currentL = jointInfo.getPositionA.dst(jointInfo.getPositionB)
        // autoShorten on the hooked entity overrides the player's extend input.
        val ropeChange = jointInfo.getEntityB.fold(false)(_.comp[HookableC].autoShorten) match {
          case true => 2f
          case false => {
            if (c.extendRope) {
              0f
            } else {
              if (c.shortenRope) {
                2f
              } else {
                1f
              }
            }
          }
        }

        if (ropeChange != 0f && jointInfo.isSetup) {
          val l = jointInfo.getMaxLength
          val speed = 12
          val minRopeLength = jointInfo.getEntityB.fold(0f)(_.comp[HookableC].minRopeLength)
          // Max length shrinks by ropeChange * speed per second of fixed time. It is kept within
          // 1.5 below the current length and never above it. minRopeLength then applies, and
          // hs.maxRopeLength wins if the two conflict.
          val nl = Math.min(hs.maxRopeLength, Math.max(minRopeLength, MathUtils.clamp(l - ropeChange * Config.FixedDT * speed, currentL - 1.5f, currentL)))
          jointInfo.setMaxLength(nl)
        }
      }

      //No control while dashing or when recently hit.
      if (dc.activeTimer == Tick(0)) {
        if (!htc.isHit) {
          //No push for a few ticks after a close push.
          if ((dt.tick - hs.closePushedTick) > Tick(4)) {
            tc.applyForceToCenter(hPuls, vPuls)
          }
        }
      }
    }
  }
}
