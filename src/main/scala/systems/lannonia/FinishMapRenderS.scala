/*
 * Draws the end-of-map screen once the goal component reports it was reached: a header image, the
 * run time, the best time and three control hints, each sliding and glitching in on a staggered
 * schedule driven by an accumulated timer. An input adapter is registered in setup and removed in
 * teardown. Its key and button events set three held flags, which updateEntity reads to push a
 * change-map, map-select or restart message. The next map and best-time text are worked out once
 * at construction, while the run-time text is rebuilt every frame.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import components.identity.GoalC
import config.Config
import control._
import ecs._
import ecs.messaging.MessageManager
import ecs.utils.Tick
import map.MapInfo

import math.{floor, max}

import zenrelia.assets._
import zenrelia.draw._
import zenrelia.general._
import zenrelia.math._
import options.InputOptionsData
import player.Challenges
import progress._
import rendering._
import screens._
import systems.Camera

/**
 * Carries the goal component whose reached flag and finish time drive everything drawn here.
 */
case class FinishMapRenderCM(gc: GoalC) extends ComponentMap

class FinishMapRenderS(mm: MessageManager, progress: Progress, mi: MapInfo, challenge: Challenges, iod: InputOptionsData, input: MultiInput) extends EntityRenderSubSystem[FinishMapRenderCM] {
  override def onStartPass(dt: ecs.VariableTimeData, cf: ecs.ComponentFinder, pass: Int) = {}
  override def onEndPass(dt: ecs.VariableTimeData, cf: ecs.ComponentFinder, pass: Int) = {}

  /**
   * Held-state flags: each is true from the control's down event until its up event.
   */
  var hookPressed = false
  var dashPressed = false
  var restartPressed = false

  /**
   * Checks Dash, then Rope, then Restart, so a code bound to several controls sets only the first
   * match; keyboard is false for mouse buttons.
   */
  private def registerDown(keyboard: Boolean, code: Int) : Unit = if(iod.keyboardMouse.fitsControl(IInput.Controls.Dash, keyboard, code))
    dashPressed = true
  else if(iod.keyboardMouse.fitsControl(IInput.Controls.Rope, keyboard, code))
    hookPressed = true
  else if(iod.keyboardMouse.fitsControl(IInput.Controls.Restart, keyboard, code))
    restartPressed = true

  private def registerUp(keyboard: Boolean, code: Int) : Unit = if(iod.keyboardMouse.fitsControl(IInput.Controls.Dash, keyboard, code))
    dashPressed = false
  else if(iod.keyboardMouse.fitsControl(IInput.Controls.Rope, keyboard, code))
    hookPressed = false
  else if(iod.keyboardMouse.fitsControl(IInput.Controls.Restart, keyboard, code))
    restartPressed = false

  override def setup(sb: SpriteBatch, shb: ShapeBatch, db: DecalBatch, camera: Camera) = {
    super.setup(sb, shb, db, camera)
    // Flags only change while the adapter is added here, between setup and teardown.
    input.add(ip)
  }
  /**
   * Disposes both glitch renderers and all five font renderers made at construction, then
   * unregisters the adapter.
   */
  override def teardown() = {
    super.teardown()
    gr1.dispose()
    gr2.dispose()
    timeFR.dispose()
    bestTimeFR.dispose()
    continueFR.dispose()
    planetFR.dispose()
    restartFR.dispose()
    input.remove(ip)
  }

  /**
   * Every handler returns false so the event is not consumed and the other processors in the multi
   * input still receive it.
   */
  private val ip = new InputAdapter {
    override def touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int) = {
      registerDown(false, button)
      false
    }
    override def touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int) = {
      registerUp(false, button)
      false
    }

    override def keyUp(code: Int) = {
      registerUp(true, code)
      false
    }
    override def keyDown(code: Int) = {
      registerDown(true, code)
      false
    }
  }
  private val tmpFinishHeader = TM.load("finish")
  /**
   * Crops 16 pixels from each edge of the loaded region.
   */
  private val finishHeader = new TextureRegion(tmpFinishHeader.get, 16, 16, tmpFinishHeader.get.getRegionWidth - 32, tmpFinishHeader.get.getRegionHeight - 32)
  private val gr1 = new GlitchRenderer
  private val gr2 = new GlitchRenderer

  /**
   * Seconds since the goal was reached, summed from dt and never reset, so the intro animations
   * play once.
   */
  private var ttl = 0f
  /**
   * None hides the continue hint and makes the hook control do nothing.
   */
  val nextMap : Option[String] = WorldData.getNextMapDefault(mi.getFilename)(progress)
  private var beatTimeStr = ""
  /**
   * Read from progress once at construction, so it shows the stored best time from that moment.
   */
  private val beatBestTimeStr = "best time: " + (if(progress.isMapBeat(mi.getFilename))
      formatTicks(progress.getBeatTime(mi.getFilename))
    else
      "--:--:--"
    )

  private val timeFR = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 60))
  private val bestTimeFR = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 60))
  private val continueFR = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 22))
  private val planetFR = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 22))
  private val restartFR = new GlitchFontRender(MBitmapFontCache.get("orbitron_bold.ttf", 22))

  /**
   * Ticks become seconds, then minutes, whole seconds and hundredths; for example 75.25 s gives
   * min 1, sec 15, mil 25 and the text "1:15:25".
   */
  private def formatTicks(t: Tick) = {
    val s = t.value.toFloat / Config.NumLogicalTicksPerSecond
    val mil = ((s % 1f) * 100).toInt
    val min = (s / 60).toInt
    val sec = floor(s % 60).toInt
    "%01d:%02d:%02d".format(min, sec, mil)
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: FinishMapRenderCM, pass: Int) : Boolean = {
    // Nothing is drawn or handled until the goal is reached.
    if(cm.gc.isReached) {
      beatTimeStr = "time: " + formatTicks(cm.gc.finishTime)

      ttl += dt.dt

      // Length of each element's slide window, which starts at that element's delay.
      val inTime = 0.3f

      {
        val tw = finishHeader.getRegionWidth
        val th = finishHeader.getRegionHeight
        val w = Gdx.graphics.getWidth * 0.55f
        val h = w / tw * th
        val xOffset = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, 0f, inTime)) * w
        gr1.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 1f, 0f, 1f)), w, h)
        DU.drawStretched(sb, finishHeader, Gdx.graphics.getWidth / 2 - w + xOffset, Gdx.graphics.getHeight / 2 - h, w, h)
        gr1.end(sb)
      }

      {
        // Delays of 0.3, 0.6, 1.0, 1.1 and 1.2 s stagger the elements so they arrive one after
        // another.
        val delay = 0.3f
        val tw = timeFR.getWidth
        val th = timeFR.getHeight
        val moveFraction = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, delay, delay + inTime))
        val xOffset = moveFraction * tw
        // The last argument never falls below 0.5 for the time lines and 0.2 for the hint lines.
        timeFR.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), max(0.5f, moveFraction))
        timeFR.render(sb, beatTimeStr, Gdx.graphics.getWidth / 2   - tw + xOffset - 40, -th + Gdx.graphics.getHeight / 2 - Gdx.graphics.getHeight / 3, 8, Color.WHITE)
        timeFR.end(sb)
      }

      {
        val delay = 0.6f
        val tw = bestTimeFR.getWidth
        val th = bestTimeFR.getHeight
        val moveFraction = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, delay, delay + inTime))
        val xOffset = moveFraction * tw
        bestTimeFR.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), max(0.5f, moveFraction))
        bestTimeFR.render(sb, beatBestTimeStr, Gdx.graphics.getWidth / 2 - tw + xOffset - 40, -th + Gdx.graphics.getHeight / 2 - Gdx.graphics.getHeight / 3 - 60, 8, Color.WHITE)
        bestTimeFR.end(sb)
      }

      if(nextMap.isDefined) {
        val delay = 1.0f
        val tw = continueFR.getWidth
        val th = continueFR.getHeight
        val moveFraction = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, delay, delay + inTime))
        val yOffset = moveFraction * (th + 40)
        continueFR.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), max(0.2f, moveFraction))
        // Falls back to "???" when the Rope control yields no description.
        val str = iod.keyboardMouse.getDescription(IInput.Controls.Rope, "???", true) + " to continue"
        continueFR.render(sb, str, -Gdx.graphics.getWidth / 2 + 40 , -Gdx.graphics.getHeight / 2 + th + 40 - yOffset, 8, Color.LIGHT_GRAY)
        continueFR.end(sb)
      }

      {
        val delay = 1.1f
        val tw = planetFR.getWidth
        val th = planetFR.getHeight
        val moveFraction = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, delay, delay + inTime))
        val yOffset = moveFraction * (th + 40)
        planetFR.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), max(0.2f, moveFraction))
        val str = iod.keyboardMouse.getDescription(IInput.Controls.Dash, "???", true) + " to go to planet"
        // The three hints sit at x offsets of -width/2+40, 0 and width/2-40, spreading them across
        // the bottom of the screen.
        planetFR.render(sb, str , 0 , -Gdx.graphics.getHeight / 2 + th + 40 - yOffset, 1, Color.LIGHT_GRAY)
        planetFR.end(sb)
      }

      {
        val delay = 1.2f
        val tw = restartFR.getWidth
        val th = restartFR.getHeight
        val moveFraction = EasingUtils.inOutQuad(MU.mapRange(ttl, 1f, 0f, delay, delay + inTime))
        val yOffset = moveFraction * (th + 40)
        restartFR.begin(sb, EasingUtils.outQuad(MU.mapRange(ttl, 0f, 0.2f, delay, delay + inTime)), max(0.2f, moveFraction))
        val str = iod.keyboardMouse.getDescription(IInput.Controls.Restart, "???", true) + " to restart"
        restartFR.render(sb, str, Gdx.graphics.getWidth / 2 - 40 , -Gdx.graphics.getHeight / 2 + th + 40 - yOffset, 16, Color.LIGHT_GRAY)
        restartFR.end(sb)
      }

      // Continue and map-select are ignored until 1.5 s, which is when the last hint's window ends
      // (1.2 + 0.3). Hook wins over dash, so with no next map a held hook also blocks dash. Flags
      // are not cleared, so a held control pushes its message every frame.
      if(ttl > 1.5f) {
        if(hookPressed) {
          nextMap match {
            case Some(n) =>
              mm.push(ChangeMapM(n))
            case None =>
          }
        } else if(dashPressed) {
          mm.push(ChangeToMapSelectScreenM(true))
        }
      }
      // Restart is not gated by the timer, so it works as soon as the goal is reached.
      if(restartPressed) {
        mm.push(RestartMapM())
      }
    }
    // Returns false on every path, whether or not the goal was reached.
    false
  }
}
