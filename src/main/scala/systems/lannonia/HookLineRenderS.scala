/*
 * Renders hook points: in the glitch context only a mask decal, otherwise a pulsing glow, a base
 * and an expanding ring. preFilter runs first for each entity, fades baseScale by whether anything
 * allows hooking, and lets through only entities whose AABB is visible. updateEntity then scales
 * all three normal decals by that fade.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{GlitchRenderContext, RenderContext}

class HookLineRenderS(rc: RenderContext) extends EntityRenderSubSystem[HCM] {

  override def onAddEntity(e: Entity, cm: HCM, td: VariableTimeData): Unit = {}

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: HCM): Boolean = {
    val isHookable = cm.h.hookingAllowedBy.nonEmpty

    // fade the hook point in or out depending on whether it can be hooked
    if (isHookable)
      // At 1.9 per second, a full fade between 0 and 1 takes about 0.53 seconds.
      cm.baseScale = Math.min(1f, cm.baseScale + 1.9f * dt.dt)
    else
      cm.baseScale = Math.max(0f, cm.baseScale - 1.9f * dt.dt)

    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    if (rc == GlitchRenderContext) {
      cm.glitchMask.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0f)
      // Converts -π/2 radians to degrees, a quarter turn clockwise.
      cm.glitchMask.get.setRotationZ(-MathUtils.PI/2 * MathUtils.radiansToDegrees)
      cm.glitchMask.get.setScale(2f)
      db.add(cm.glitchMask.get)
    }else {

      // pulses faster while something is hooked to it
      if (cm.h.hookedBy.isEmpty)
        cm.accumulator += dt.dt
      else
        cm.accumulator += dt.dt * 3

      // The cosine term swings between 50 and 70, so at full baseScale the glow's scale runs from
      // 0.25 to 0.35.
      val size = (60f + MathUtils.cos(cm.accumulator * 4) * 10f) / 200f * cm.baseScale

      cm.glow.get.setScale(size)
      cm.glow.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.9f)
      db.add(cm.glow.get)

      cm.base.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 1f)
      cm.base.get.setScale(0.35f * cm.baseScale)
      db.add(cm.base.get)

      // expanding ring that fades out as it grows
      val radius = (cm.accumulator * 1.5f) % 3f
      val alpha = MathUtils.clamp((3f - radius) / 3f * cm.baseScale, 0f, 1f)

      cm.circle.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 1f)
      cm.circle.get.setScale(radius * 0.15f)
      cm.circle.get.setColor(1f, 1f, 1f, alpha)
      db.add(cm.circle.get)
    }

    false
  }

}
