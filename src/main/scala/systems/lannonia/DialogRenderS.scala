/*
 * Draws up to four options of an entity's dialog as text near its transform position, with fade
 * and scale driven by the dialog state machine's current state and elapsed fraction. Each option's
 * font scale and vertical offset ease toward a target every frame and are stored in the
 * DialogRenderCM maps, keyed by option index, so the easing carries over between frames. Each
 * option is drawn twice, a muted wobbling shadow first and a white copy over it. The maps are
 * cleared when the dialog goes away.
 */
package systems.lannonia

import com.badlogic.gdx.math.{MathUtils, Vector2}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.assets.{MBitmapFont, MBitmapFontCache}
import zenrelia.general.ColorUtils
import zenrelia.math.{EasingUtils, MU}

class DialogRenderS extends EntityRenderSubSystem[DialogRenderCM] {
  private val font: MBitmapFont = MBitmapFontCache.get("TNR_italic.ttf", 70)
  // Keeps fractional draw positions so the small eased offset changes are not rounded to whole
  // pixels.
  font.get.setUseIntegerPositions(false)

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def updateEntity(entity: Entity,
                                      dt: VariableTimeData,
                                      cm: DialogRenderCM,
                                      pass: Int): Boolean = {
    cm.t.dialog.foreach(d => {
      val pos: Vector2 = new Vector2(cm.tc.position)
      pos.x += cm.t.positionOffset.x
      pos.y += cm.t.positionOffset.y

      val xOffset = 0f
      val yOffset = -10f

      // Show at most four options, starting one above the selected one
      for(j <- 0 until math.min(4, d.options.size)) {
        // Adding options.size keeps the operand non-negative when selected is 0; with 5 options
        // and selected 0, rows map to indices 4, 0, 1, 2.
        val i = (d.selected - 1 + d.options.size + j) % d.options.size
        val option = d.options(i)
        val str = option.text

        val isSelected = i == d.selected

        var showFraction = d.sm.getActive match {
          case "base" => if(isSelected) 1f else 0.7f
          // Staggers the appearance: row j is delayed by 0.2·j of the state time and mapped onto a
          // lower ceiling of 1 − 0.2·j.
          case "appear" =>
            (if(isSelected) 1f else 0.7f) * MU.mapRange(d.sm.getTimePastFraction - j * 0.2f, 0f, 1f, 0f, 1 - j * 0.2f)
          case "vanish" =>
            if(d.chosen.exists(_ == option)) {
              EasingUtils.outExpo(1f - d.sm.getTimePastFraction)
            }else {
              0.7f * EasingUtils.inCubic(1f - d.sm.getTimePastFraction)
            }
          case "gone" => 0f
        }

        val alpha = EasingUtils.inCubic(showFraction)

        val shadowOffsetScale = if(isSelected) 1f else 0.5f

        // Rows stack upward from the first shown: j=0 targets 90, j=1 60, j=2 30, j=3 0.
        val targetOptionYOffset = 30f * (4 - j- 1)

        val targetFontScale = if(d.chosen.exists(_ == option) && d.sm.isActive("vanish")) {
          0.5f + EasingUtils.outExpo(d.sm.getTimePastFraction) * 0.1f
        } else if(isSelected) {
          0.4f
        } else {
          // Distance measured around the wrap: with 5 options, i=4 and selected=0 give |4−0|=4 >
          // 2, so the distance is 1 and the target scale is 0.3.
          val selectionIndexDiff = if(Math.abs(i - d.selected) > d.options.size / 2) {
            d.options.size - Math.abs(i - d.selected)
          } else {
            Math.abs(i - d.selected)
          }
          if(selectionIndexDiff == 1) 0.3f else 0.01f
        }

        // An option seen for the first time starts at its target, so it doesn't grow in from zero.
        var fontScale = cm.optionScales.get(i).getOrElse(targetFontScale)
        val fontScaleDiff = targetFontScale - fontScale
        // Closes 4·dt of the remaining gap each frame, e.g. about 6.4% at dt=0.016; the offset
        // below uses half that rate.
        fontScale += fontScaleDiff * 4f * dt.dt
        cm.optionScales(i) = fontScale


        var optionYOffset = cm.optionYOffsets.get(i).getOrElse(targetOptionYOffset)
        val optionYDiff = targetOptionYOffset - optionYOffset
        optionYOffset += optionYDiff * 2f * dt.dt
        cm.optionYOffsets(i) = optionYOffset

        val xShadowOffset = if(isSelected) MathUtils.sin(dt.overall / 2f + MathUtils.PI / 3f * 1f) * 3f else 0f
        val yShadowOffset = if(isSelected) MathUtils.cos(dt.overall / 3f) * 3f else 0f

        font.get.getData.setScale(fontScale)

        // Shadow copy in a muted tint, drawn first so the white copy drawn next sits over it.
        font.get.setColor(ColorUtils.create(121, 111, 128, (alpha * 255).toInt))
        font.get.draw(sb, str,
          pos.x * Config.PixelPerMeter + xOffset + xShadowOffset * shadowOffsetScale,
          pos.y * Config.PixelPerMeter + yOffset + font.get.getLineHeight / 2 - yShadowOffset * shadowOffsetScale + optionYOffset,
          0, 1, false)

        font.get.setColor(1f, 1f, 1f, alpha)
        font.get.draw(sb, str, pos.x * Config.PixelPerMeter + xOffset, pos.y * Config.PixelPerMeter + yOffset + font.get.getLineHeight / 2 + optionYOffset, 0, 1, false)

      }
    })

    // Clearing here makes the next dialog's options start at their targets instead of easing from
    // stale values.
    if(cm.t.dialog.isEmpty) {
      cm.optionScales.clear()
      cm.optionYOffsets.clear()
    }
    false
  }
}
