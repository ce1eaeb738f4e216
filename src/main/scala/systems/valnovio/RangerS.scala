/*
 * Drives each ranger once per fixed step by keeping its weak point behind the body, advancing its
 * state machine one tick, then acting on the active state. In "appear" the sight radius grows, and
 * in "alive" the sensor and a raycast look for the hero and bullets fire. In "dying" sight
 * switches off, and "dead" marks the enemy dead and adds to activeQueue. onAddEntity must set up
 * the shooter and weak point with the engine first.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.identity.HeroC
import components._
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem
import ecs.messaging.MessageManager
import entities.EntityCreator
import zenrelia.math.MU
import systems.{FixtureUserData, TransformS}

object RangerS {
  def SensorRadius = 80f
}

class RangerS(
  messageManager: MessageManager,
  ts: TransformS,
  context: EntityCreator.Context
) extends EntitySystem[RangerCM, FixedTimeData] {

  /**
   * Runs as the entity joins, so the shooter and weak point hold the engine before updateEntity
   * uses them.
   */
  override def onAddEntity(e: Entity, cm: RangerCM, dt: FixedTimeData) = {
    cm.ps.ps.setup(engine)
    cm.sp.weakPoint.foreach(_.setup(engine))
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: RangerCM) = {
    import cm._

    val pos = tc.position
    val angle = tc.angle

    // update weak point position
    cm.sp.weakPoint.foreach { weakPoint =>
      val wp = weakPoint()
      val wpTransform = wp.comp[TransformC]

      // It sits 1.1 opposite the facing, turned a quarter turn back: facing 0 at (0,0) gives
      // (-1.1,0) with angle -π/2.
      wpTransform.setTransform(
        pos.x + MathUtils.cos(angle) * -1.1f,
        pos.y + MathUtils.sin(angle) * -1.1f,
        // body - pi/2
        tc.angle - Math.PI.toFloat/2
      )

      val wpDashTarget = wp.comp[DashTargetC]

      // A hit or dead weak point starts dying; the guard keeps later steps from restarting
      // "dying".
      if (wpDashTarget.sm.isActive("hit", "dead")
          && !cm.sp.sm.isActive("dying", "dead")) {
          cm.sp.sm.setActive("dying")
      }
    }

    // Saved before any branch below rewrites radius.
    los.prevRadius = los.radius

    cm.sp.sm.update(1)

    cm.sp.sm.getActive match {
      case "appear" =>
        // scale up view over lifetime
        los.radius = cm.sp.sm.getTimePastFraction * los
          .maxRadius

      case "alive" =>
        los.radius = los.maxRadius

        val shootPos = new Vector2(
          pos.x + MathUtils.cos(angle) * 1f,
          pos.y + MathUtils.sin(angle) * 1f
        )

        val canShootHero = cm.sp
          .sensor
          .update(
          tc,
            // check if there's something between me and the player
            targetFilter = (_, _, to) => ts.raycastProper(shootPos, to, (f, e) => {
              val targetAngle = MU.angleBetween(shootPos, to)
              val angleDiff = MU.getSignedAngleDist(angle, targetAngle)

              (
                // reduce light cone
                Math.abs(angleDiff) <= los.fov / 2
                  && e.has[HeroC]
                  && !e.comp[HittableC].isHit
                  && f.getUserData.asInstanceOf[FixtureUserData].index == 0,
                e.has[components.identity.GroundC]
                )
            }).nonEmpty
          )

        // The shooter steps and fires only while the sensor yields a target.
        if (canShootHero.isDefined) {
          cm.ps.ps.step(shootPos, canShootHero)

          cm.ps.ps
            .tryToShoot { (bullet, dir, index) =>
              val bulletC = bullet().comp[EnemyProjectileC]
              val bulletTC = bullet().comp[TransformC]
              val aC = bullet().comp[ActiveC]

              aC.active = true
              bulletC.damage = 1f
              bulletC.ttl = 60
              bulletC.initialPosition.set(shootPos)

              bulletTC
                .setLinearVelocity(
                  new Vector2(
                    MathUtils.cos(dir) * 55f,
                    MathUtils.sin(dir) * 55f
                  )
                )

              bulletTC.setTransform(shootPos, dir)

              if (context.isRealClient) {
                SoundManager.playSound("sparrow/shoot", volume = .2f, shootPos)
              }
            }
        }
      case "dying" =>
        los.active = false

      case "dead" =>
        cm.ec.alive = false
        cm.los.active = false

        if (cm.optional.cf != null) {
          cm.optional.cf.active = false
        }

        cm.tc.activeQueue.add("RangerS", 1, false)
    }
  }
}
