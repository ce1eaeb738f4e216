/*
 * Draws each visible, living ranger as one decal at its interpolated position and angle. The glow
 * context draws it violet and slightly larger, and every other context draws it white.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{GlowRenderContext, RenderContext}

class RangerRenderS(rc: RenderContext) extends EntityRenderSubSystem[RangerRenderCM] {
    override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

    }

    override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

    }

    override def preFilter(entity: Entity, dt: VariableTimeData, cm: RangerRenderCM): Boolean = {
        // Both the visual bounds check and the alive flag must pass before a ranger is drawn.
        cm.aabb.isVisible && cm.ec.alive

    }

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: RangerRenderCM, pass: Int): Boolean = {
        val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
        val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)
        // Color and scale are both reset every frame, because the one decal is shared by all
        // contexts that draw this entity.
        val color = if (rc == GlowRenderContext) Color.VIOLET else Color.WHITE

        cm.d.get().setColor(color)
        cm.d.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.5f)
        cm.d.get().setScale(if (rc == GlowRenderContext) 0.35f else 0.3f)
        // Adds a quarter turn to the body angle, then converts radians to degrees for the decal.
        cm.d.get().setRotationZ((angle + MathUtils.HALF_PI) * MathUtils.radiansToDegrees)
        db.add(cm.d.get())

        return false
    }
}
