/*
 * Draws a challenge panel from the negative-x, negative-y screen corner. Basic challenges show as
 * a 16-pixel icon plus text, tinted by their state; advanced challenges follow as light-gray text
 * only. A single running y, stepped by 25 per row, spans both loops so the two lists stack. Each
 * helper tints the shared batch and resets it to white afterward.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import config.Config
import ecs.{ComponentFinder, VariableTimeData}
import zenrelia.assets.{MBitmapFontCache, MTextureRegion, TM}
import zenrelia.draw.DU
import player._

class ChallengeRenderS(challenges: Challenges) extends BaseRenderSubSystem {

  private final val iconTime = TM.load("challengeIconTime")
  private final val iconCantSwim = TM.load("challengeIconCantSwim")
  private final val iconDamage = TM.load("challengeIconDamage")
  private final val iconCombo = TM.load("challengeIconCombo")

  private final val font = MBitmapFontCache.get("orbitron_bold.ttf", 16)

  /**
   * Green means completed, red means failed and light gray means unknown; both the batch and the
   * font are tinted so the icon and its text match.
   */
  private def renderBasicChallenge(icon: MTextureRegion, text: String, x: Float, y: Float, state: ChallengeState): Unit = {
    state match {
      case ChallengeStateCompleted =>
        sb.setColor(Color.GREEN)
        font.get.setColor(Color.GREEN)
      case ChallengeStateFailed =>
        sb.setColor(Color.RED)
        font.get.setColor(Color.RED)
      case ChallengeStateUnknown =>
        sb.setColor(Color.LIGHT_GRAY)
        font.get.setColor(Color.LIGHT_GRAY)
    }
    DU.drawStretched(sb, icon.get, x, y, 16, 16)
    // The text starts 20 to the right of the icon, leaving a 4-unit gap after its 16-unit width.
    DU.drawText(sb, font.get, text, x + 20, y + 14, 8)
    sb.setColor(Color.WHITE)
  }

  private def renderAdvancedChallenge(text: String, x: Float, y: Float): Unit = {
    sb.setColor(Color.LIGHT_GRAY)
    font.get.setColor(Color.LIGHT_GRAY)
    DU.drawText(sb, font.get, text, x + 20, y + 14, 8)
    sb.setColor(Color.WHITE)
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  /**
   * Negative ticks clamp to zero, and the third field is hundredths of a second. For example, at
   * 60 ticks per second, 4530 ticks gives 75.5 s, shown as 01:15:50.
   */
  private def formatTicks(t: Long): String = {
    val v = Math.max(0.0f, t)
    val s = v / Config.NumLogicalTicksPerSecond
    val mil = (s % 1.0f * 100f).toInt
    val min = (s / 60.0f).toInt
    val sec = Math.floor(s % 60.0f).toInt
    "%02d:%02d:%02d".format(min, sec, mil)
  }

  /**
   * Renders the active basic and advanced challenges.
   *
   * @param cf   ComponentFinder for the current Entity
   * @param dt   VariableTimeDelta
   * @param pass Current pass number
   * @return If the next pass should run
   */
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    // The screen centre is treated as the origin, so half the width and half the height back off
    // to the corner, inset by 10.
    val x = -Gdx.graphics.getWidth / 2 + 10
    var y = -Gdx.graphics.getHeight / 2 + 10

    challenges.basic.foreach {
      case c: ActiveTimeChallenge =>
        val text = formatTicks(c.getTimeLeft)
        renderBasicChallenge(iconTime, text, x, y, c.getState)
        y += 25

      case c: ActiveComboMeterChallenge =>
        // Once the challenge is completed, the remaining-combo count is dropped and only the green
        // icon shows.
        val text = if (c.getState == ChallengeStateCompleted) "" else c.getComboLeft.toString
        renderBasicChallenge(iconCombo, text, x, y, c.getState)
        y += 25

      case c: ActiveCantSwimChallenge =>
        renderBasicChallenge(iconCantSwim, "", x, y, c.getState)
        y += 25

      case c: ActiveDamageChallenge =>
        renderBasicChallenge(iconDamage, "", x, y, c.getState)
        y += 25
    }
    // Advanced rows have no icon but reuse the x+20 text indent, so they line up with the
    // basic-challenge text.
    challenges.advanced.foreach{
      case _: ActiveGroundIsLavaChallenge =>
        renderAdvancedChallenge("The floor is lava!", x, y)
        y += 25
      case _: ActiveOneHandedChallenge =>
        renderAdvancedChallenge("One handed", x, y)
        y += 25
    }
    false
  }
}
