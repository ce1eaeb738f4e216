/*
 * Draws a fading indicator on each map border when a living hero comes within 35 meters of it. The
 * warmstart step finds the left and right border entities once and caches them. Then, for each
 * hero, updateEntity measures the distance from the hero's interpolated position to each border.
 * From that distance it sets the size and opacity of the shared decal and queues the decal for
 * drawing.
 */
package systems.lannonia

import com.badlogic.gdx.math._
import components.identity.MapBorderC
import components.TransformC
import config.Config
import ecs._
import map.MapInfo
import zenrelia.math.EasingUtils

class HeroBorderIndicatorRenderS(mi:MapInfo) extends EntityRenderSubSystem[HeroBorderIndicatorRenderCM] {

  /**
   * Left and right border entities stay null until warmstart finds a MapBorderC with the matching
   * left flag. If none exists, each later warmstart searches again.
   */
  private var leftBorder:Entity = _
  private var rightBorder:Entity = _
  override def onAddEntity(e: Entity, cm: HeroBorderIndicatorRenderCM, td: VariableTimeData): Unit = {}

  override def onRemoveEntity(e: Entity, cm: HeroBorderIndicatorRenderCM): Unit = {}

  /**
   * Only heroes whose state machine has "living" active are processed.
   */
  override def preFilter(e: Entity, dt: VariableTimeData, cm: HeroBorderIndicatorRenderCM): Boolean = {
    cm.h.sm.isActive("living")
  }
  
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def warmstart(td: VariableTimeData, cf: ComponentFinder): Unit = {
    super.warmstart(td, cf)
    if(leftBorder == null) {
      leftBorder = cf.getAllEntities[MapBorderC].find(_.comp[MapBorderC].left).orNull
    }
    if(rightBorder == null) {
      rightBorder = cf.getAllEntities[MapBorderC].find(!_.comp[MapBorderC].left).orNull
    }
  }

  override def updateEntity(e: Entity, dt: VariableTimeData, cm: HeroBorderIndicatorRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    if(rightBorder != null) {
      val dist = rightBorder.comp[TransformC].position.x - pos.x
      // The fraction grows from 0 at 35 meters away to 1 at the border. For example, dist 10 gives
      // (35-10)/35 ≈ 0.714. Any distance of 35 or more gives 0, and a negative distance (past the
      // border) clamps to 1.
      val fraction = MathUtils.clamp(35f-dist, 0f, 35f)/35f
      val alpha = EasingUtils.inCubic(fraction)
      val size = EasingUtils.linear(fraction)*0.5f
      if (alpha > 0) {
        // The decal sits 1 pixel inside the right border, at the hero's height, and is rotated 90
        // degrees about Y so it faces along the border.
        cm.indicator.get.setPosition(rightBorder.comp[TransformC].position.x * Config.PixelPerMeter - 1f, pos.y * Config.PixelPerMeter, 0f)
        cm.indicator.get.setScale(size)
        cm.indicator.get.setColor(1, 1, 1, alpha * 0.5f)
        cm.indicator.get.setRotationY(90)
        db.add(cm.indicator.get)
      }
    }
    if(leftBorder != null) {
      val dist = pos.x - leftBorder.comp[TransformC].position.x
      val fraction = MathUtils.clamp(35f-dist, 0f, 35f)/35f
      val alpha = EasingUtils.inCubic(fraction)
      val size = EasingUtils.linear(fraction)*0.5f

      if (alpha > 0) {
        // The same decal is set up again, mirrored onto the left border with a +1 pixel inward
        // offset, and queued a second time.
        cm.indicator.get.setPosition(leftBorder.comp[TransformC].position.x * Config.PixelPerMeter + 1f, pos.y * Config.PixelPerMeter, 0f)
        cm.indicator.get.setScale(size)
        cm.indicator.get.setColor(1, 1, 1, alpha * 0.5f)
        cm.indicator.get.setRotationY(90)
        db.add(cm.indicator.get)
      }
    }

    false
  }

}
