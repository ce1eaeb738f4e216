/*
 * Attaches an "impulseGiverWind" emitter to visible impulse givers when added, shaped by their
 * direction and width; updates do nothing.
 */
package systems.zendetor

import com.badlogic.gdx.math.MathUtils
import components.ParticleContainer
import config.Config
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

import zenrelia.particles.ParticleUtils

class ImpulseGiverParticleS extends EntitySystem[ImpulseGiverParticleCM,FixedTimeData]{
  override def onAddEntity(entity: Entity, cm: ImpulseGiverParticleCM, td: FixedTimeData): Unit = {
    // Visibility is checked only here, so changing isVisible later adds or removes nothing.
    if(cm.ig.isVisible){
      cm.par.containers += new ParticleContainer("impulseGiverWind",cm.tc.position, followsTransform = true, pe => {
        ParticleUtils.setAngle(pe, cm.ig.dir)
        // Emission grows with width; width=4 gives 12.
        ParticleUtils.setEmission(pe, 3*cm.ig.width)
        // The perpendicular to dir makes the spawn strip span the giver's width across the blowing
        // direction, scaled by Config.PixelPerMeter.
        val width = MathUtils.cos(cm.ig.dir+MathUtils.PI/2)*cm.ig.width
        val height = MathUtils.sin(cm.ig.dir+MathUtils.PI/2)*cm.ig.width
        // Moves the strip back by half its width so it is centred on the transform.
        val offsetX = -MathUtils.cos(cm.ig.dir+MathUtils.PI/2)*cm.ig.width/2
        val offsetY = -MathUtils.sin(cm.ig.dir+MathUtils.PI/2)*cm.ig.width/2
        ParticleUtils.setSpawnSize(pe, width * Config.PixelPerMeter, height * Config.PixelPerMeter)
        ParticleUtils.setOffset(pe, offsetX*Config.PixelPerMeter, offsetY*Config.PixelPerMeter)
        ParticleUtils.setRotation(pe, cm.ig.dir-MathUtils.PI/2, cm.ig.dir-MathUtils.PI/2)
      })
    }
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ImpulseGiverParticleCM): Unit = {

  }
}
