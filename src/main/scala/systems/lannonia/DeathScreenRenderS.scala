/*
 * Draws an animated death screen for each hero entity whose state machine has "dead3" active, and
 * turns input on that screen into messages. One timer, ttl, drives every animation: a glitched
 * "dead" header slides in, a death counter appears and later changes from the stored count to that
 * count plus one, and two control prompts rise from the bottom edge in turn. While the screen
 * shows, R pushes RestartMapM and the right mouse button pushes ChangeToMapSelectScreenM. teardown
 * disposes the three font renderers and the glitch renderer.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.{Buttons, Keys}
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.TextureRegion
import components.identity.HeroC
import ecs.{ComponentFinder, ComponentMap, Entity, VariableTimeData}
import ecs.messaging.MessageManager
import map.MapInfo
import zenrelia.assets.{MBitmapFontCache, TM}
import zenrelia.draw.DU
import zenrelia.math.MU._
import zenrelia.math.EasingUtils
import progress.Progress
import rendering.{GlitchFontRender, GlitchRenderer}
import screens.{ChangeToMapSelectScreenM, RestartMapM}

case class DeathScreenRenderCM(h: HeroC) extends ComponentMap

class DeathScreenRenderS(mm: MessageManager, progress: Progress, mi: MapInfo) extends EntityRenderSubSystem[DeathScreenRenderCM] {
  /**
   * Seconds accumulated only while "dead3" is active; nothing here resets it, so a later
   * activation continues from the old value.
   */
  private var ttl = 0f

  private val fontRender1 = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 22))
  private val fontRender2 = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 22))
  private val fontRender3 = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 30))

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int) {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int) {}

  private val gr1 = new GlitchRenderer
  /**
   * Both strings are built once at construction, so the counter read here is the value at the
   * moment this system is created.
   */
  private val deathCountBeforeStr = "death count: " + progress.getDeathCounter(mi.getFilename)
  private val deathCountAfterStr = "death count: " + (progress.getDeathCounter(mi.getFilename) + 1)

  private val tmpDeadHeader = TM.load("dead")
  /**
   * Trims 5 pixels from every edge of the loaded region, so a 200x100 region becomes 190x90.
   */
  private val deadHeader = new TextureRegion(tmpDeadHeader.get(), 5, 5, tmpDeadHeader.get().getRegionWidth-10, tmpDeadHeader.get().getRegionHeight-10)

  override def teardown(): Unit = {
    super.teardown()
    fontRender1.dispose()
    fontRender2.dispose()
    fontRender3.dispose()
    gr1.dispose()
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: DeathScreenRenderCM, pass: Int) = {
    if (cm.h.sm.isActive("dead3")) {
      ttl += dt.dt

      val inTime = 0.3f

      val tw = deadHeader.getRegionWidth
      val th = deadHeader.getRegionHeight
      val w = Gdx.graphics.getWidth * 0.55f
      // Height keeps the trimmed image's aspect ratio: on a 1000 px wide screen w is 550, and a
      // 190x90 region gives h of about 260.5.
      val h = (w / tw) * th

      // The eased fraction scales an offset of up to half the screen height, which lets the header
      // slide vertically over the first inTime seconds.
      val yOffset = EasingUtils.inOutQuad(mapRange(ttl, 1f, 0f, 0f, inTime))*Gdx.graphics.getHeight/2

      gr1.begin(sb, EasingUtils.outQuad(mapRange(ttl, 0f, 1f, 0f, 1f)), w, h)
      DU.drawStretched(sb, deadHeader, 0 - w / 2, 0 + yOffset, w, h)
      gr1.end(sb)

      val delay = 0.6f
      val tw3 = fontRender3.getWidth
      val th3 = fontRender3.getHeight
      val moveFraction3 = EasingUtils.inOutQuad(mapRange(ttl, 1f, 0f, delay, delay + inTime))
      val yOffset3 = moveFraction3 * (th3 + 40)
      // The text switches once ttl passes delay plus twice inTime, which is 0.6 + 0.6 = 1.2
      // seconds.
      val str = if (delay + inTime * 2 < ttl) deathCountAfterStr else deathCountBeforeStr
      // Math.max keeps the second argument at 0.2 or more.
      fontRender3.begin(sb, EasingUtils.outQuad(mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), Math.max(0.2f, moveFraction3))
      fontRender3.render(sb, str, 0, -50 - yOffset3, 1, Color.WHITE)
      fontRender3.end(sb)

      val delay2 = 0.0f
      val tw2 = fontRender2.getWidth
      val th2 = fontRender2.getHeight
      val moveFraction2 = EasingUtils.inOutQuad(mapRange(ttl, 1f, 0f, delay2, delay2 + inTime))
      val yOffset2 = moveFraction2 * (th2 + 40)
      fontRender2.begin(sb, EasingUtils.outQuad(mapRange(ttl, 0f, 0.2f, delay2, delay2 + inTime)), Math.max(0.2f, moveFraction2))
      fontRender2.render(sb, "R to restart", -Gdx.graphics.getWidth / 4, -Gdx.graphics.getHeight / 2 + th2 + 40 - yOffset2, 1, Color.LIGHT_GRAY)
      fontRender2.end(sb)

      val delay1 = 0.1f
      val tw1 = fontRender1.getWidth
      val th1 = fontRender1.getHeight
      val moveFraction1 = EasingUtils.inOutQuad(mapRange(ttl, 1f, 0f, delay1, delay1 + inTime))
      val yOffset1 = moveFraction1 * (th1 + 40)
      fontRender1.begin(sb, EasingUtils.outQuad(mapRange(ttl, 0f, 0.2f, delay1, delay1 + inTime)), Math.max(0.2f, moveFraction1))
      fontRender1.render(sb, "[RMB] to go to planet", Gdx.graphics.getWidth / 4, -Gdx.graphics.getHeight / 2 + th1 + 40 - yOffset1, 1, Color.LIGHT_GRAY)
      fontRender1.end(sb)

      // isButtonPressed reports a held button, so a message is pushed on every frame the button
      // stays down once ttl passes 0.1. R uses isKeyJustPressed, so it pushes one message per
      // press.
      if (ttl > 0.1f) {
        if (Gdx.input.isButtonPressed(Buttons.RIGHT)) {
          mm.push(ChangeToMapSelectScreenM(select = true))
        }
      }

      if (Gdx.input.isKeyJustPressed(Keys.R)) {
        mm.push(RestartMapM())
      }
    }
    false
  }
}
