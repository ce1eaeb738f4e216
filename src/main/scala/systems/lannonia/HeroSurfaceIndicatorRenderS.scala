/*
 * Draws a flat marker on the surface below the hero that grows and brightens as the hero descends
 * toward it. The marker is drawn only while the hero is living, the map has a surface, and the
 * hero is above it.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import map.MapInfo
import zenrelia.math.EasingUtils

class HeroSurfaceIndicatorRenderS(mi: MapInfo) extends EntityRenderSubSystem[HeroSurfaceIndicatorRenderCM] {

  override def onAddEntity(entity: Entity, cm: HeroSurfaceIndicatorRenderCM, td: VariableTimeData): Unit = {}

  override def onRemoveEntity(entity: Entity, cm: HeroSurfaceIndicatorRenderCM): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: HeroSurfaceIndicatorRenderCM): Boolean = {
    cm.h.sm.isActive("living") && mi.hasSurface
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroSurfaceIndicatorRenderCM, pass: Int): Boolean = {

    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    // The surface is sampled in pixels at the hero's x, then converted back to metres.
    val surfaceY = SurfaceRenderS.getHeight(pos.x * Config.PixelPerMeter, 0, dt.tick) / Config.PixelPerMeter

    val surfaceAngle = SurfaceRenderS.getSteepness(pos.x * Config.PixelPerMeter, 0, dt.tick)

    // Uses the logical y, not the interpolated pos.
    val dist = cm.tc.position.y - surfaceY
    val maxDist = 25.0f
    val startFadeDist = 25.0f
    // At 25 m or more above the surface, fraction is 0. At 10 m it is 15/25 = 0.6, giving alpha
    // inCubic(0.6) × 0.5.
    val fraction = MathUtils.clamp(maxDist - dist, 0.0f, startFadeDist) / startFadeDist
    val alpha = EasingUtils.inCubic(fraction)
    val size = EasingUtils.outQuad(fraction) * 0.5f

    if (dist > 0.0f) { // todo could be condition in prefilter
      cm.indicator.get().setPosition(
        pos.x * Config.PixelPerMeter,
        surfaceY * Config.PixelPerMeter,
        0.0f)
      cm.indicator.get().setScale(size)
      cm.indicator.get().setColor(1, 1, 1, alpha * 0.5f)
      // The marker is laid flat first, then tilted by the surface slope.
      cm.indicator.get().setRotationX(90.0f)
      cm.indicator.get().rotateY(-surfaceAngle * MathUtils.radDeg)
      db.add(cm.indicator.get())
    }
    false
  }
}
