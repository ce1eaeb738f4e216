/*
 * Draws each visible spooler. Its base decal goes at the interpolated position and angle. A
 * reticle goes at the target point, interpolated between the previous and current fixed ticks.
 * While the state machine is shooting or active, a pulsing red line also runs from the spooler to
 * the reticle.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Matrix3}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.Interpolation
import rendering.RectLineData

class SpoolerRenderS(rc: rendering.RenderContext) extends EntityRenderSubSystem[SpoolerRenderCM] {

  private val tmp = new Matrix3

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SpoolerRenderCM): Boolean = {
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SpoolerRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    val reticlePosGlobal = Interpolation.linear(cm.sp.prevTargetPosGlobal, cm.sp.targetPosGlobal, dt.tickFraction)

    cm.d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.5f)
    cm.d.get.setScale(0.3f)
    cm.d.get.setRotationZ((angle + MathUtils.PI / 2.0f) * MathUtils.radDeg)

    db.add(cm.d.get)

    val reticleAngle = zenrelia.math.MU.angleBetween(reticlePosGlobal, pos)
    // "active" is tested before "shooting", so the active state maps to cm.reticle and the
    // shooting state maps to reticleActive. Every other state shows reticleInactive.
    val reticle = if (cm.sp.sm.isActive("active")) {
      cm.reticle
    } else if (cm.sp.sm.isActive("shooting")) {
      cm.reticleActive
    } else {
      cm.reticleInactive
    }

    reticle.get.setPosition(reticlePosGlobal.x * Config.PixelPerMeter, reticlePosGlobal.y * Config.PixelPerMeter, 0.0f)
    reticle.get.setScale(0.4f)
    reticle.get.setRotationZ(reticleAngle * MathUtils.radDeg)

    db.add(reticle.get)

    if (cm.sp.sm.isActive("shooting", "active")) {
      // The cosine ranges over -1..1, which is shifted into 0..1 and then halved to 0..0.5. A
      // cosine of 1 gives alpha 0.5 and -1 gives 0, and the cycle repeats about every 0.42 time
      // units.
      val alpha = (MathUtils.cos(dt.overall * 15.0f) + 1) / 2 * 0.5f

      shb.add(new RectLineData(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter,
        reticlePosGlobal.x * Config.PixelPerMeter, reticlePosGlobal.y * Config.PixelPerMeter,
        1.0f, new Color(1.0f, 0.0f, 0.0f, alpha)))
    }

    false
  }
}
