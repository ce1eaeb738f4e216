/*
 * Runs every launcher each fixed tick. It senses a hero and steps the shooter toward that target.
 * While a hero is seen, it launches a missile by preparing the bullet entity that the shooter
 * hands over.
 */
package systems.valnovio

import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import components.{ActiveC, TransformC}
import components.identity.HomingMissileC

class HomingMissileLauncherS(val mm: MessageManager) extends EntitySystem[HomingMissileLauncherCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: HomingMissileLauncherCM, td: FixedTimeData): Unit = {
    // The shooter gets the engine once, when the launcher joins the system.
    cm.ps.ps.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HomingMissileLauncherCM): Unit = {

    // The sensor result is read once so that step and the shot use the same target; step still
    // runs when no target is seen.
    val target = cm.sp.heroSensor.update(cm.tc)
    cm.ps.ps.step(cm.tc.position, target)

    target match {
      case Some(hero) =>

        cm.ps.ps.tryToShoot((bullet, dir, index) => {
          val mC = bullet().comp[HomingMissileC]
          val mTC = bullet().comp[TransformC]
          val aC = bullet().comp[ActiveC]

          mC.heroSensor.setUnset(hero.ID)
          mC.initialPosition.set(cm.tc.position)
          aC.active = true
          // A ttl of 300 lets the missile fly 300 ticks before HomingMissileS detonates it.
          mC.ttl = Tick(300)//frames
          // The missile starts at the launcher's position with angle 0 and velocity (0, -15).
          mTC.setLinearVelocity(0,-15)
          mTC.setTransform(cm.tc.position,0)

        })
      case None =>
      //do nothing
    }

  }
}
