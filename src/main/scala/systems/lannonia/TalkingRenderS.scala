/*
 * Draws each speech bubble of a talking entity as shadowed text at the transform position plus the
 * talking offset, fading and swaying according to the bubble's state.
 */
package systems.lannonia

import com.badlogic.gdx.math.{ MathUtils, Vector2 }
import components.SpeechBubble
import config.Config
import ecs.{ ComponentFinder, Entity, VariableTimeData }
import zenrelia.assets.MBitmapFontCache
import zenrelia.general.ColorUtils
import zenrelia.math.EasingUtils

class TalkingRenderS extends EntityRenderSubSystem[TalkingRenderCM] {
  private val font = MBitmapFontCache.get("TNR_italic.ttf", 46)
  // Fractional positions keep the half-pixel shadow offset and the cosine sway from snapping to
  // whole pixels.
  font.get().setUseIntegerPositions(false)

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int) = {
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int) = {
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TalkingRenderCM, pass: Int): Boolean = {
    cm.t.bubbles.foreach { sp: SpeechBubble =>

      // Copied so that adding the offset leaves the transform's position unchanged.
      val pos = new Vector2(cm.tc.position)

      pos.x += cm.t.positionOffset.x
      pos.y += cm.t.positionOffset.y

      // Any active state other than these four throws a MatchError.
      val showFraction = sp.sm.getActive() match {
        case "base"   => 1f
        case "appear" => sp.sm.getTimePastFraction()
        case "vanish" => 1f - sp.sm.getTimePastFraction()
        case "gone"   => 0f
      }

      val xOffset = sp.sm.getActive() match {
        // Sways between -2 and 2 pixels as overall time advances.
        case "base"   => MathUtils.cos(dt.overall) * 2
        case "appear" => MathUtils.cos(dt.overall) * 2
        case "vanish" => MathUtils.cos(dt.overall) * 2
        case "gone"   => 0f
      }

      val yOffset = 0f

      val str = sp.text
      val alpha = EasingUtils.inCubic(showFraction)

      font.get().getData.setScale(0.5f)

      // shadow pass, slightly offset, then the white text on top
      font.get().setColor(ColorUtils.create(121, 111, 128, (alpha * 255).toInt))
      // The shadow uses the same fade: alpha 0.5 gives an alpha byte of 127. Width 0 with align 1
      // centres the text on x.
      font.get().draw(sb, str, pos.x * Config.PixelPerMeter + xOffset + 0.5f, pos.y * Config.PixelPerMeter + yOffset - 1, 0, 1, false)
      font.get().setColor(1f, 1f, 1f, alpha)
      font.get().draw(sb, str, pos.x * Config.PixelPerMeter + xOffset, pos.y * Config.PixelPerMeter + yOffset, 0, 1, false)
    }

    // Returns false for every entity.
    false
  }
}
