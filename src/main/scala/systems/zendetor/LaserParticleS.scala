/*
 * Drives a laser's particle effects and weld sound from its state machine. onAddEntity must run
 * first, because it creates the grind, charge and shoot containers at the entity position and
 * registers them with the particle component, which updateEntity then relies on. On each fixed
 * step, an active state restarts its emitters in place, while an inactive state lets them finish
 * instead of cutting them off.
 */
package systems.zendetor

import audio.DynamicSound.IPositionCallback
import audio.OneShotDynamicSound
import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import config.Config
import ecs.Entity
import ecs.FixedTimeData
import ecs.system.EntitySystem

import scala.collection.JavaConversions._

class LaserParticleS extends EntitySystem[LaserParticleCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: LaserParticleCM, td: FixedTimeData): Unit = {
    cm.grind = new ParticleContainer("laserGrind", new Vector2(cm.tc.position), false)
    cm.par.containers += cm.grind
    cm.charge = new ParticleContainer("laserCharge", new Vector2(cm.tc.position), false)
    cm.par.containers += cm.charge
    cm.shoot = new ParticleContainer("laserShoot", new Vector2(cm.tc.position), false)
    cm.par.containers += cm.shoot
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: LaserParticleCM): Unit = {
    if (cm.l.sm.isActive("shooting")) {
      // Grinding sits at the beam's ground contact. Emitters work in pixels, so the positions in
      // meters are scaled by Config.PixelPerMeter.
      cm.grind.initialPosition.set(cm.l.groundHitPosition)
      cm.grind.pe.foreach { x =>
        x.get.setPosition(cm.l.groundHitPosition.x * Config.PixelPerMeter, cm.l.groundHitPosition.y * Config.PixelPerMeter)
        x.get.start()
      }
      // The null check starts one weld sound per shooting spell, and its position callback follows
      // the moving hit point.
      if (cm.grindSound eq null) {
        cm.grindSound = SoundManager.playDynamicSound(new OneShotDynamicSound("laser/weld", 1.0f, new IPositionCallback {
          override def getPosition: Vector2 = cm.l.groundHitPosition
        }))
      }
    }
    else {
      cm.grind.pe.foreach(_.get.allowCompletion())
      // Stopping and clearing the sound lets the next shooting phase start a fresh one.
      if (cm.grindSound ne null) {
        cm.grindSound.stop()
        cm.grindSound = null
      }
    }
    if (cm.l.sm.isActive("charging")) {
      cm.charge.pe.foreach { x =>
        x.get.setPosition(cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter)
        x.get.start()
      }
    }
    else {
      cm.charge.pe.foreach(_.get.allowCompletion())
    }
    if (cm.l.sm.isActive("shooting")) {
      cm.shoot.pe.foreach { x =>
        x.get.setPosition(cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter)
        x.get.start()
      }
    }
    else {
      cm.shoot.pe.foreach(_.get.allowCompletion())
    }
  }
}
