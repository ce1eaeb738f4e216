/*
 * Draws each passing weak point at its interpolated position and angle. An entity passes only
 * while its dash target's state machine has "base" active, its AABB is visible and the target adds
 * to combo. In the glitch context, a single scaled mask is queued. Otherwise, a base decal and a
 * looping pulse decal are queued. Both are doubled and pushed apart when the config is
 * DashTargetC.Two. Everything goes to the shared db batch, and the method returns false on both
 * paths.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils._
import components.DashTargetC
import config._
import ecs.{Entity, VariableTimeData}
import zenrelia.math.EasingUtils
import zenrelia.math.MU.mapRange
import rendering.{GlitchRenderContext, RenderContext}

class WeakPointRenderS(private val rc: RenderContext) extends EntityRenderSubSystem[WeakPointRenderCM]{

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: WeakPointRenderCM): Boolean = {
    cm.sp.sm.isActive("base") && cm.aabb.isVisible && cm.sp.addsToCombo
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: WeakPointRenderCM, pass: Int): Boolean = {

    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    rc match {
      case GlitchRenderContext =>
        cm.glitchMask.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0f)
        // The rotation is fixed at -90 degrees and ignores the entity's angle.
        cm.glitchMask.get.setRotationZ(-PI * 0.5f * radiansToDegrees)
        cm.glitchMask.get.setScale(cm.wp.visualScale * 1.5f)
        db.add(cm.glitchMask.get)
      case _ =>

        // During "recover", alpha follows the state's elapsed fraction through mapRange with
        // bounds 0 and 0.5. In every other state it stays fully opaque.
        val alpha = if (cm.sp.sm.isActive("recover")) mapRange(cm.sp.sm.getTimePastFraction, 0f, 0.5f)  else 1f

        // With two decals, the first moves offset pixels against the (ca, sa) axis and the second
        // moves along it, so they separate. Rotations of +90 and -90 make them face opposite ways.
        val offset = if (cm.sp.config == DashTargetC.Two) 1f else 0f

        val ca = cos(angle + PI * 0.5f)
        val sa = sin(angle + PI * 0.5f)
        cm.db.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.2f)
        cm.db.get.setRotationZ(angle * radiansToDegrees + 90)
        cm.db.get.translate(ca * -offset, sa * -offset, 0)
        cm.db.get.setScale(cm.wp.visualScale * 0.3f)
        cm.db.get.setColor(1f, 1f, 1f, alpha)
        db.add(cm.db.get)
        if(cm.sp.config == DashTargetC.Two){
          cm.db2.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.2f)
          cm.db2.get.setRotationZ(angle * radiansToDegrees - 90)
          cm.db2.get.translate(ca * offset, sa * offset, 0)
          cm.db2.get.setScale(cm.wp.visualScale * 0.3f)
          cm.db2.get.setColor(1f, 1f, 1f, alpha)
          db.add(cm.db2.get)
        }

        // (overall * 2) % 1 loops from 0 to 1 twice per unit of overall time. For example, overall
        // 1.3 gives 0.6 before outQuad. As fraction rises, the scale falls from 1.8 × visualScale
        // toward 0 while the alpha grows.
        val fraction = EasingUtils.outQuad((dt.overall * 2) % 1)
        cm.dbPulse.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.2f)
        cm.dbPulse.get.setRotationZ(angle * radiansToDegrees + 90)
        cm.dbPulse.get.translate(ca * -offset, sa * -offset, 0)
        cm.dbPulse.get.setScale(cm.wp.visualScale * 0.6f * (1 - fraction) * 3)
        cm.dbPulse.get.setColor(1f, 1f, 1f, alpha * fraction)
        db.add(cm.dbPulse.get)

        if(cm.sp.config == DashTargetC.Two){
          // This recomputes the same fraction as the first pulse, so both pulses stay in phase.
          val fraction = EasingUtils.outQuad((dt.overall * 2) % 1)
          cm.db2Pulse.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.2f)
          cm.db2Pulse.get.setRotationZ(angle * radiansToDegrees - 90)
          cm.db2Pulse.get.translate(ca * offset, sa * offset, 0)
          cm.db2Pulse.get.setScale(cm.wp.visualScale * 0.6f * (1 - fraction) * 3)
          cm.db2Pulse.get.setColor(1f, 1f, 1f, alpha * fraction)
          db.add(cm.db2Pulse.get)
        }

    }
    false
  }

}
