/*
 * Drives Heller turrets. Each tick the blow sensor looks for a target from the turret's transform,
 * the shooter steps with that target, and when one is found a volley fires around the full circle.
 * Successive volleys alternate their starting angle by half a turn, and then the state machine
 * advances one step.
 */
package systems.valnovio

import com.badlogic.gdx.math.MathUtils
import ecs._
import ecs.system.EntitySystem
import ecs.utils.ROEntityRef

class HellerS extends EntitySystem[HellerCM, FixedTimeData] {

  override def onAddEntity(entity: Entity, cm: HellerCM, td: FixedTimeData): Unit = {
    cm.ps.ps.setup(engine)
  }
  
  def onBegin(dt: FixedTimeData, cf: ComponentFinder) = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HellerCM): Unit = {
    import cm._

    val target = bc.blowSensor.update(tc)
    ps.ps.step(tc.position, target)

    target match {
      case Some(_) =>
        // fire five bullets spread evenly around the full circle
        ps.ps.tryToShoot({ (bullet: ROEntityRef, dir: Float, i: Int) =>
          // With five bullets, i = 0..4 gives angles of 0, 72, 144, 216 and 288 degrees, all
          // shifted by 180 degrees when flippedAim is set.
          val finalDir = (if (cm.bc.flippedAim) MathUtils.PI else 0f) +
            i * MathUtils.PI2 / 5
          val mC = bullet().comp[components.EnemyProjectileC]
          val mTC = bullet().comp[components.TransformC]
          val aC = bullet().comp[components.ActiveC]

          mC.initialPosition.set(tc.position)

          val cosD = MathUtils.cos(finalDir)
          val sinD = MathUtils.sin(finalDir)
          aC.active = true
          mC.ttl = 120
          mTC.setLinearVelocity(cosD * 10, sinD * 10)
          // Each bullet starts one unit out from the turret along its heading and moves at speed
          // 10.
          mTC.setTransform(tc.position.x + cosD * 1, tc.position.y + sinD * 1, finalDir)

          // Flips after the last bullet so the next volley starts from the opposite side.
          if (i == 4) {
            cm.bc.flippedAim = !cm.bc.flippedAim
          }
        })
      case None =>
    }

    bc.sm.update(1)
    bc.sm.getActive match {
      case "idle" =>
    }
  }
}
