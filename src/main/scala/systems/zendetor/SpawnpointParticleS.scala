package systems.zendetor

import com.badlogic.gdx.math.MathUtils
import components.{InitialSpawnpointC, ParticleContainer}
import config.Config._
import ecs.system.EntitySystem
import ecs.{ComponentFinder, Entity, FixedTimeData}
import zenrelia.particles.ParticleUtils

class SpawnpointParticleS extends EntitySystem[SPParticleCM, FixedTimeData] {
  override def onAddEntity(entity: Entity, cm: SPParticleCM, td: FixedTimeData) {
    // Particle disabled for the initial spawnpoint
    if (!entity.has[InitialSpawnpointC]) {
      val size:Float = 1.5f
      // Splits the 1.5 m spawn line into x and y parts: angle 0 gives width 1.5, height 0 and
      // offset (-0.75, 0).
      val width = MathUtils.cos(cm.tc.angle) * size
      val height = MathUtils.sin(cm.tc.angle) * size
      val offsetX = -MathUtils.cos(cm.tc.angle) * size / 2
      val offsetY = -MathUtils.sin(cm.tc.angle) * size / 2
      cm.par.containers += new ParticleContainer("spawnpoint", cm.tc.position, followsTransform = true, pe => {
        // Emission points at right angles to the spawn line.
        ParticleUtils.setAngle(pe, cm.tc.angle + MathUtils.PI/2)
        ParticleUtils.setSpawnSize(pe, width * PixelPerMeter, height * PixelPerMeter)
        ParticleUtils.setOffset(pe, offsetX * PixelPerMeter, offsetY * PixelPerMeter)
        ParticleUtils.setRotation(pe, cm.tc.angle, cm.tc.angle)
      })

      cm.par.containers += new ParticleContainer("spawnpoint2", cm.tc.position, followsTransform = true, pe => {
        ParticleUtils.setAngle(pe, cm.tc.angle + MathUtils.PI/2)
        // The second emitter covers half the length but keeps the same offset, so it does not stay
        // centered.
        ParticleUtils.setSpawnSize(pe, width/2 * PixelPerMeter, height/2 * PixelPerMeter)
        ParticleUtils.setOffset(pe, offsetX * PixelPerMeter, offsetY * PixelPerMeter)
        ParticleUtils.setRotation(pe, cm.tc.angle, cm.tc.angle)
      })
    }
  }

  /**
   * The emitters run on their own, so nothing is updated here.
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SPParticleCM): Unit = {

  }

  override def onEnd(dt: FixedTimeData, cf: ComponentFinder): Unit = {}
}
