/*
 * Turns the containers of each particle component into running particle effects and drives them
 * every frame. A container with no effect yet gets one built from a master effect cached per file
 * name. The new effect goes into the shared activeEffects set, which the renderer also reads. Each
 * update may move the effect to the entity's interpolated position. onEnd advances every effect
 * and, once an effect is complete, disposes it and removes its container from the component.
 */
package systems.zendetor

import java.util.function.Consumer

import com.badlogic.gdx.graphics.g2d.{ParticleEffect, ParticleEmitter}
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.{Fixture, World}
import components.rendering.VisualAABBC
import components.{ParticleC, ParticleContainer}
import config.Config
import ecs.system.EntitySystem
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.assets.{IMParticleEffect, MDependentParticleEffect, MParticleEffect}
import zenrelia.math.Interpolation
import particles.{CollideWithCallback, MDependentBox2DParticleEffect}
import systems.FixtureUserData

import scala.collection.JavaConversions._
import scala.collection.mutable

class ParticleS(world : World) extends EntitySystem[ParticleCM, VariableTimeData]{

    class ActiveEffect(val pe: IMParticleEffect,
                       val parC: ParticleC,
                       val aabbc : VisualAABBC,
                       val pc: ParticleContainer,
                       val isAdditive : Boolean)

    /**
     * Box2D particles collide only with fixtures whose user data sets particleCollider; the cast
     * expects every fixture to carry FixtureUserData.
     */
    private val collideCallback = new CollideWithCallback {
        override def collide(f : Fixture): Boolean = {
            f.getUserData.asInstanceOf[FixtureUserData].particleCollider
        }
    }

    /**
     * One master per file; entries are added on first use and never removed here.
     */
    private val masters = new mutable.HashMap[String, MParticleEffect]()

    val activeEffects = new mutable.HashSet[ActiveEffect]()

    override def onAddEntity(entity: Entity, cm: ParticleCM, td: VariableTimeData): Unit = {
        // On removal, effects are allowed to finish rather than being cut off; onEnd disposes them
        // once complete.
        cm.par.removeListeners += { () =>
            cm.par.containers.foreach{container =>
                container.pe.foreach(_.get().allowCompletion())
            }
        }
    }

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: ParticleCM): Unit = {
        cm.par.containers.foreach { container =>
            // An empty pe marks a container not yet started, so each container builds its effect
            // exactly once; meters are scaled to pixels.
            if (container.pe.isEmpty) {
                val pe = create(
                    container.file,
                    container.initialPosition.x * Config.PixelPerMeter,
                    container.initialPosition.y * Config.PixelPerMeter,
                    container.delayStart, setup = container.setup
                )
                // The renderer draws a whole effect in one blend pass, so an effect counted as
                // additive must have only additive emitters.
                val isAdditive = pe.get().getEmitters.exists(_.isAdditive)

                if (isAdditive) {
                    assert(pe.get().getEmitters.forall(_.isAdditive))
                }

                pe.get().setEmittersCleanUpBlendFunction(false)

                activeEffects += new ActiveEffect(pe, cm.par, cm.optional.aabb, container, isAdditive)

                container.pe = Some(pe)
            }

            if (container.followsTransform) {
                container.pe.foreach{ mpe =>
                    val pe = mpe.get()
                    // Without an interpolation component the raw position is used; otherwise, e.g.
                    // previous x 1, current x 3 and tickFraction 0.25 give x 1.5 before scaling to
                    // pixels.
                    val p = if(cm.optional.i == null)
                        cm.tc.position
                    else
                        Interpolation.linear(cm.optional.i.prevPosition, cm.tc.position, dt.tickFraction)
                    pe.setPosition(p.x * Config.PixelPerMeter, p.y * Config.PixelPerMeter)
                }
            }
        }
    }

    override def onEnd(td: VariableTimeData, cf : ComponentFinder): Unit = {
        activeEffects.retain { effect =>
            val pe = effect.pe.get()
            val particleC = effect.parC
            val aabb = effect.aabbc
            val container = effect.pc
            // An effect counts as continuous if any one of its emitters is continuous.
            var isContinuous = false
            pe.getEmitters.forEach(new Consumer[ParticleEmitter] {
                override def accept(t: ParticleEmitter): Unit = {
                    isContinuous = isContinuous || t.isContinuous
                }
            })
            // continuous effects outside the visible area are not updated
            if(aabb == null || aabb.isVisible || !isContinuous)
                pe.update(td.dt)

            // Returning false drops the effect from activeEffects after its container is detached
            // and its resources disposed.
            if (pe.isComplete) {
                particleC.containers -= container
                pe.dispose()
                false
            } else {
                true
            }
        }
    }

    private def create(
        particleFile : String,
        x : Float,
        y : Float,
        delayStart : Boolean = false,
        fastForwardBegin : Boolean = false,
        setup : ParticleEffect => Unit) : IMParticleEffect = {

        if(!masters.contains(particleFile)) {
            val master = new MParticleEffect(particleFile)
            masters.put(particleFile, master)
        }

        val master = masters(particleFile)
        // Emitters drawn in front collide with the world; the choice rests only on the first
        // emitter, so an effect with no emitters fails here.
        val collideWithGround = !master.get().getEmitters.get(0).isBehind

        val effect = if(collideWithGround) new MDependentBox2DParticleEffect(collideCallback, world, master)
        else new MDependentParticleEffect(master)

        effect.get().setPosition(x, y)

        setup(effect.get())

        // A delayed effect stays unstarted; otherwise a tiny update primes it, and fast-forwarding
        // runs 100 steps of 0.5 to 1 second each, 50 to 100 seconds in all.
        if (!delayStart) {
            effect.get().start()
            effect.get().update(0.001f)
            if (fastForwardBegin)
                for (_ <- 0 until 100)
                    effect.get().update(MathUtils.random(0.5f, 1f))
        }

        effect
    }

}
