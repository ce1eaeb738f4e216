/*
 * Draws each visible blower as a base decal plus rings chosen by its state machine: five fading
 * white rings while blowing, and two expanding red rings while idle or charging. In the glitch
 * context it also adds a large glitch decal whose alpha follows the state's progress.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.{EasingUtils, MU}
import rendering.{GlitchRenderContext, RectCircleData, RenderContext}

class BlowerRenderS(rc: RenderContext) extends EntityRenderSubSystem[BlowerCM] {

  override def onAddEntity(e: Entity, cm: BlowerCM, td: VariableTimeData): Unit = {

  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def preFilter(e: Entity, dt: VariableTimeData, cm: BlowerCM): Boolean = {
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BlowerCM, pass: Int): Boolean = {
    val pos: Vector2 = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    cm.base.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0)
    cm.base.get.setScale(0.5f)
    db.add(cm.base.get)
    if (cm.bc.sm.isActive("blow")) {
      // Two MU.mapRange branches split the blow state at time fraction 0.9, and the second covers
      // only its last tenth.
      val baseAlpha: Float = if(cm.bc.sm.getTimePastFraction > 0.9f)
        MU.mapRange(cm.bc.sm.getTimePastFraction, 1, 0, 0.9f, 1f)
      else
        MU.mapRange(cm.bc.sm.getTimePastFraction, 0, 1, 0, 0.1f)
      for (i <- 0 until 5) {
        // The rings are a fifth of a cycle apart, and the cycle repeats every 2 units of
        // dt.overall; at overall 1.0 the pulses are 0.5, 0.7, 0.9, 0.1 and 0.3.
        val pulse = (dt.overall * 0.5f + i.toFloat / 5f) % 1.0f
        val radius = EasingUtils.inCubic(1 - pulse) * 12
        val alpha = pulse * baseAlpha
        val thickness = 1f / pulse
        shb.add(new RectCircleData(
          pos.x * Config.PixelPerMeter,
          pos.y * Config.PixelPerMeter,
          radius * Config.PixelPerMeter,
          thickness,
          5,
          5,
          i * 0.3f,
          new Color(1f, 1f, 1f, alpha)
        ))
      }
    }
    else if (cm.bc.sm.isActive("idle", "charge")) {
      for (i <- 0 until 2) {
        // The two red rings sit half a cycle apart and grow with outExpo, while their alpha and
        // thickness fall as the pulse nears 1.
        val pulse = (dt.overall * 0.5f + i.toFloat / 2f) % 1.0f
        val radius = EasingUtils.outExpo(pulse) * 12
        val alpha = EasingUtils.inCubic(1 - pulse) * 1f
        val thickness = (1 - pulse) * 10f
        shb.add(new RectCircleData(
          pos.x * Config.PixelPerMeter,
          pos.y * Config.PixelPerMeter,
          radius * Config.PixelPerMeter,
          thickness,
          50,
          50,
          0,
          new Color(1f, 0f, 0f, alpha)
        ))
      }
    }

    if (rc == GlitchRenderContext) {
      // Glitch alpha rises through blow, is full during explode, falls through charge and is 0.1
      // in any other state; zero alpha, as at the very start of blow, skips the decal.
      val alpha = if(cm.bc.sm.isActive("blow")) cm.bc.sm.getTimePastFraction
      else if(cm.bc.sm.isActive("explode"))
        1f
      else if(cm.bc.sm.isActive("charge"))
        1f - cm.bc.sm.getTimePastFraction
      else
        0.1f
      if(alpha > 0) {
        cm.glitch.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0)
        cm.glitch.get.setScale(10f)
        cm.glitch.get.setColor(1, 1, 1, alpha)
        db.add(cm.glitch.get)
      }
    }
    false
  }
}
