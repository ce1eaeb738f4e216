/*
 * Draws visible, active homing missiles in one of two modes chosen by the render context: in the
 * glitch context a mask that fades once ttl runs out, otherwise the red trail and, while ttl is
 * positive, the missile decal.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{GlitchRenderContext, RenderContext}

class HomingMissileRenderS(rc: RenderContext) extends EntityRenderSubSystem[HomingMissileRenderCM] {
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: HomingMissileRenderCM): Boolean = {
    cm.aabb.isVisible && cm.a.active
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    if(rc == GlitchRenderContext) {

    }
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    if(rc == GlitchRenderContext) {

    }
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HomingMissileRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val vel = interpolateLinearVelocity(cm.i, cm.tc, dt.tickFraction)
    // The heading comes from interpolated velocity, so the decal faces its travel direction.
    val angle = vel.angleRad()
    if(rc == GlitchRenderContext) {
      if(cm.c.ttl <= 0) {
        // The mask fades over fifteen ttl units past zero: ttl 0 gives alpha 1, ttl -7.5 gives
        // 0.5, ttl -15 or lower gives 0.
        val alpha = MathUtils.clamp((15f + cm.c.ttl) / 15f, 0f, 1f)

        cm.glitchMask.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0f)
        cm.glitchMask.get.setColor(1f, 1f, 1f, alpha)
        db.add(cm.glitchMask.get)
      }
      false
    } else {
      // The trail is still fed after ttl expires, at full alpha until ttl reaches -4, then at zero
      // alpha.
      val alpha = if(cm.c.ttl > -4) 1f else 0f
      cm.t.trailTriangulator.update(pos, 7f, Color.RED, alpha, Config.PixelPerMeter)
      if(cm.c.ttl > 0) {
        cm.d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0f)
        cm.d.get.setScale(0.2f)
        cm.d.get.setRotationZ(angle * MathUtils.radiansToDegrees)
        db.add(cm.d.get)
      }
      false
    }
  }
}
