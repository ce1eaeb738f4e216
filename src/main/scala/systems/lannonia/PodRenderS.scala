/*
 * Draws pods in flight and shortly before launch, keyed on the pod's flyingTime. The glitch
 * context shows only a mask that fades in during the last 15 ticks before flight. Other contexts
 * feed the trail every frame. While the pod flies, they also draw the pod body and, if a hit
 * position is known, an indicator there whose opacity grows as the pod nears it.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import ecs.utils.Tick
import zenrelia.math.EasingUtils
import rendering.{GlitchRenderContext, RegularRenderContext, RenderContext}

class PodRenderS(rc: RenderContext) extends EntityRenderSubSystem[PodRenderCM]() {
    override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
        if (rc == RegularRenderContext) {
        }
    }

    override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
        if (rc == RegularRenderContext) {
        }
    }

    override def preFilter(entity: Entity, dt: VariableTimeData, cm: PodRenderCM): Boolean = {
        // Pods are handled from just after 30 ticks before flight, so the glitch mask's window of
        // flyingTime up to 0 is covered.
        cm.sp.flyingTime > Tick(-30)
    }

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PodRenderCM, pass: Int): Boolean = {
        val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
        val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

        if (rc == GlitchRenderContext) {
            if (cm.sp.flyingTime <= Tick(0)) {
                // (15 + flyingTime) / 15 is clamped to 0..1 and eased by outExpo: flyingTime -15
                // or lower gives 0, -7.5 gives 0.5 before easing, and 0 gives 1.
                val alpha = EasingUtils.outExpo(MathUtils.clamp((15.0f + cm.sp.flyingTime) / 15.0f, 0.0f, 1.0f))
                cm.glitchMask.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.0f)
                cm.glitchMask.get().setColor(1.0f, 1.0f, 1.0f, alpha)
                db.add(cm.glitchMask.get())
            }
        } else {
            // The trail is updated in every non-glitch frame, but with width 8 only while flying
            // and width 0 otherwise.
            val trailWidth = if (cm.sp.flyingTime > Tick(0)) 8.0f else 0.0f
            cm.t.trailTriangulator.update(new Vector2(pos.x, pos.y), trailWidth, Color.RED, 1.0f, Config.PixelPerMeter)
            if (cm.sp.flyingTime > Tick(0)) {

                // Scale and rotation are reapplied each frame; the angle is in radians and decals
                // take degrees.
                cm.db.get().setScale(0.5f)
                cm.db.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 1.0f)
                cm.db.get().setRotationZ(angle * MathUtils.radiansToDegrees)
                db.add(cm.db.get())

                cm.sp.hitPosition.foreach { hp =>
                    // dst2 is the squared distance, measured from the uninterpolated transform, so
                    // alpha is outQuad(clamp(6000 / dst2)); e.g. squared distance 12000 gives 0.5
                    // before easing, and 6000 or closer gives 1.
                    val alpha = EasingUtils.outQuad(MathUtils.clamp(1 / (hp.dst2(cm.tc.position) / 6000.0f), 0.0f, 1.0f))

                    cm.dbIndicator.get().setScale(0.5f)
                    cm.dbIndicator.get().setPosition(hp.x * Config.PixelPerMeter, hp.y * Config.PixelPerMeter, 1.0f)
                    cm.dbIndicator.get().setRotationZ(angle * MathUtils.radiansToDegrees)
                    cm.dbIndicator.get().setColor(1.0f, 1.0f, 1.0f, alpha)
                    db.add(cm.dbIndicator.get())
                }
            }
        }
        return false
    }
}
