/*
 * Attaches a fixed "forcerWind" emitter to each forcer when it is added, configured from the
 * forcer's direction and size; updates do nothing.
 */
package systems.zendetor

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.ParticleContainer
import config.Config
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

import zenrelia.particles.ParticleUtils

class ForcerParticleS extends EntitySystem[ForcerParticleCM, FixedTimeData]{
  override def onAddEntity(entity: Entity, cm: ForcerParticleCM, td: FixedTimeData): Unit = {
    val pos = new Vector2(cm.tc.position)
    // Places the emitter behind the centre along dir, 10% past half the length; dir=0, size.x=2
    // moves x back by 1.1.
    pos.x -= MathUtils.cos(cm.f.dir)*cm.s.size.x/2*1.1f
    pos.y -= MathUtils.sin(cm.f.dir)*cm.s.size.x/2*1.1f

    val wind = new ParticleContainer("forcerWind", pos,
      followsTransform = false,
      pe => {
        ParticleUtils.setAngle(pe, cm.f.dir)
        ParticleUtils.setEmission(pe, 2*cm.s.size.x)
        // Uses the perpendicular to dir so the spawn strip spans size.y across the wind; dir=0
        // gives width≈0, height=size.y.
        val width = MathUtils.cos(cm.f.dir+MathUtils.PI/2)*cm.s.size.y
        val height = MathUtils.sin(cm.f.dir+MathUtils.PI/2)*cm.s.size.y
        // Shifts the strip back by half its extent so it is centred on pos.
        val offsetX = -MathUtils.cos(cm.f.dir+MathUtils.PI/2)*cm.s.size.y/2
        val offsetY = -MathUtils.sin(cm.f.dir+MathUtils.PI/2)*cm.s.size.y/2
        ParticleUtils.setSpawnSize(pe, width * Config.PixelPerMeter, height * Config.PixelPerMeter)
        ParticleUtils.setOffset(pe, offsetX*Config.PixelPerMeter, offsetY*Config.PixelPerMeter)
        ParticleUtils.setRotation(pe, cm.f.dir-MathUtils.PI/2, cm.f.dir-MathUtils.PI/2)

        // Life scales with length; size.x=2 gives 600 for both bounds.
        ParticleUtils.setLife(pe, cm.s.size.x * 300, cm.s.size.x * 300)
      })
    cm.par.containers += wind
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ForcerParticleCM): Unit = {

  }
}
