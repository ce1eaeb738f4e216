/*
 * Shows a "wave" banner with a Roman numeral that fades in and out for five seconds after a
 * QueueWaveIndicator message. onStartPass reads messages, advances the timer and begins the glitch
 * font with an alpha. update draws the text, and onEndPass ends the font. Both begin and end
 * depend on the same waveIndex check, so they stay paired.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import ecs.messaging.{Message, MessageManager}
import ecs.{ComponentFinder, VariableTimeData}
import zenrelia.assets.MBitmapFontCache
import zenrelia.math.{EasingUtils, MU, RomanNumber}
import rendering.GlitchFontRender

object WaveRenderS {

  case class QueueWaveIndicator(index: Int) extends Message

}

class WaveRenderS(messageManager: MessageManager) extends BaseRenderSubSystem {

  import WaveRenderS.QueueWaveIndicator

  /**
   * -1 means no banner is showing.
   */
  private var waveIndex = -1
  private var waveString: String = ""
  private var offsetX: Float = 0

  private def ShowTime: Float = 5

  private val fontRender: GlitchFontRender = new GlitchFontRender(MBitmapFontCache.get("outrun_future.ttf", 91))

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    // Only the newest queued message counts, and it restarts the timer.
    messageManager.consumeAllGetLatest[QueueWaveIndicator].foreach { m =>
      waveIndex = m.index
      offsetX = 0
      waveString = "wave  " + RomanNumber.toRoman(waveIndex)
    }

    // This check runs before the increment, so the banner is hidden on the pass after the timer
    // reaches ShowTime.
    if (offsetX >= ShowTime) {
      waveIndex = -1
    }

    if (waveIndex != -1) {
      offsetX = offsetX + dt.dt

      //ease in and out
      val alphaBase: Float =
        // The alpha eases in over the first 0.3 seconds and eases out over the last 0.3 seconds.
        if (offsetX < .3f) {
          EasingUtils.inQuad(MU.mapRange(offsetX, 0, 1, 0, .3f))
        } else if (offsetX > ShowTime - .3f) {
          1 - EasingUtils.outQuad(MU.mapRange(offsetX - (ShowTime - .3f), 0, 1, 0, .3f))
        } else 1

      fontRender.begin(sb, alphaBase)
    }
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    if (waveIndex != -1) {
      fontRender.end(sb)
    }
  }

  override def teardown(): Unit = {
    super.teardown()
    // The font renderer holds its own resources, which are released together with the base system.
    fontRender.dispose()
  }

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    //    Render
    if (waveIndex != -1) {
      val x = Gdx.graphics.getWidth / 2 - 40
      val y: Float = -Gdx.graphics.getHeight / 2 + fontRender.getHeight + 100
      fontRender.render(sb, waveString, x, y, 16, Color.WHITE)
    }
    false
  }
}
