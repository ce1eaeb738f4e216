/*
 * Animates each visible slinger: a dashed line along the chain's first two vertices, then a
 * pulsing glow, a base and an expanding ring at the interpolated position. A per-entity
 * accumulator drives all of it, running three times faster while the slinger is hooked, and
 * baseScale fades toward 1 while hooking is allowed and toward 0 otherwise.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{Entity, VariableTimeData}
import zenrelia.assets.TM
import zenrelia.math.MU
import rendering.DashedRectLineData

class SlingerRenderS extends EntityRenderSubSystem[SLCM] {

  private val textureRegion = TM.load("entities", "glowHookPoint")

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SLCM): Boolean = cm.aabb.isVisible

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SLCM, pass: Int): Boolean = {
    val isHooked = cm.hookable.hookedBy.nonEmpty
    val isHookable = cm.hookable.hookingAllowedBy.nonEmpty

    if (isHooked)
      cm.accumulator += dt.dt * 3
    else
      cm.accumulator += dt.dt

    if (isHookable)
      cm.baseScale = Math.min(1.0f, cm.baseScale + dt.dt * 2)
    else
      // Either way baseScale moves at two units per second, so a full fade takes half a second.
      cm.baseScale = Math.max(0.0f, cm.baseScale - dt.dt * 2)

    val normalAngle = MU.angleBetween(cm.c.vertices(0), cm.c.vertices(1))
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    val lx1 = cm.c.vertices(0).x * Config.PixelPerMeter
    val ly1 = cm.c.vertices(0).y * Config.PixelPerMeter
    val lx2 = cm.c.vertices(1).x * Config.PixelPerMeter
    val ly2 = cm.c.vertices(1).y * Config.PixelPerMeter

    // The dash phase is accumulator / 10, so the dashes crawl along the line over time.
    shb.add(DashedRectLineData(lx1, ly1, lx2, ly2, 1.6f, 10f, cm.accumulator / 10, new Color(1, 1, 1, 0.8f)))

    // The glow pulses between (60 - 10) / 200 = 0.25 and (60 + 10) / 200 = 0.35, times baseScale.
    val size: Float = (60f + MathUtils.cos(cm.accumulator * 4) * 10) / 200 * cm.baseScale
    cm.glow.get().setScale(size)
    cm.glow.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, .1f)
    db.add(cm.glow.get())

    cm.base.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0)
    // The base never drops below 0.35 × 0.3 = 0.105, so it stays visible when hooking is
    // disallowed.
    cm.base.get().setScale(0.35f * Math.max(.3f, cm.baseScale))
    db.add(cm.base.get())

    // The ring radius climbs from 0 to 3 and wraps, every 2 s unhooked or 2/3 s hooked.
    val radius = (cm.accumulator * 1.5f) % 3
    // The ring fades as it grows: radius 1.5 gives alpha 0.5 at full baseScale.
    val alpha = MathUtils.clamp((3 - radius) / 3 * cm.baseScale, 0, 1)
    cm.circle.get().setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0)
    cm.circle.get().setScale(radius * 0.15f)
    cm.circle.get().setColor(1, 1, 1, alpha)
    db.add(cm.circle.get())
    false
  }
}
