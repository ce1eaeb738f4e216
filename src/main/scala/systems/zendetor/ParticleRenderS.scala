/*
 * Draws every active particle effect held by the particle system once per frame, after all
 * entities have been visited. Effects whose visibility box is hidden or whose container is hidden
 * are skipped.
 */
package systems.zendetor

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import ecs.{ComponentFinder, Entity, VariableTimeData}
import systems.lannonia.EntityRenderSubSystem

class ParticleRenderS(particleS: ParticleS) extends EntityRenderSubSystem[ParticleRenderCM] {

    /**
     * Nothing is drawn per entity; all drawing happens in onEnd from the shared active-effect set.
     */
    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: ParticleRenderCM, pass: Int) = false

    override def onEnd(td: VariableTimeData, cf: ComponentFinder) : Unit = {
        // Particles are depth tested but do not write depth, so overlapping effects do not cut
        // into each other.
        Gdx.gl.glDepthMask(false)
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(770, 771)

        particleS.activeEffects.foreach{ effect =>
            if ((effect.aabbc == null || effect.aabbc.isVisible) && !effect.isAdditive && !effect.pc.hide)
                effect.pe.get().draw(sb)
        }

        // Additive effects are drawn in a second pass so they always land on top of the
        // normal-blended ones.
        particleS.activeEffects.foreach{ effect =>
            if ((effect.aabbc == null || effect.aabbc.isVisible) && effect.isAdditive && !effect.pc.hide)
                effect.pe.get().draw(sb)
        }

        // Emitters are told not to reset the blend function, so it is restored here once after
        // both passes.
        sb.setBlendFunction(770, 771)
    }
}
