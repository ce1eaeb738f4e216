package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import ecs.messaging.{Message, MessageManager}
import ecs.{ComponentFinder, VariableTimeData}
import rendering.GlitchFontRender
import zenrelia.assets.MBitmapFontCache
import zenrelia.math.MU
import com.badlogic.gdx.Gdx

object GoRenderS{
  case class QueueGoIndicator() extends Message
}

class GoRenderS(mm: MessageManager) extends BaseRenderSubSystem {
  import GoRenderS._

  private var goString = ""
  /**
    * Offset time.
    */
  private var offsetX: Float = 0

  private val fontRender = new GlitchFontRender(MBitmapFontCache.get("outrun_future.ttf", 80))

  private def ShowTime = 3f

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    //saw the message - we should display go!
    mm.consumeAllGetLatest[QueueGoIndicator].foreach(x=>{
      // A new message restarts the animation even if one is already showing.
      offsetX = 0
      goString = "go >"
    })

    //check if it is a good time to hide the label
    if (offsetX >= ShowTime) {
      goString = ""
    }

    //we are currently running the animation (not over yet)
    if (goString != "") {
      // Four full cosine cycles over ShowTime, each 0.75 s. The phase starts at PI, so alpha
      // starts at 0 and peaks 0.375 s into each cycle.
      val alphaBase = MU.mapRange((MathUtils.cos(MathUtils.PI + (offsetX / ShowTime) * MathUtils.PI * 2 * 4f) + 1) / 2f, 0f, 1f)
      fontRender.begin(this.sb, alphaBase)

      //progress offset
      offsetX += dt.dt
    }

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    //are we currently rendering?
    if (goString != "") {
      // Ends only under the same condition that began the font render in onStartPass. The label is
      // not cleared between the two calls, so begin and end always pair.
      fontRender.end(this.sb)
    }
  }

  override def teardown(): Unit = {
    super.teardown()
    fontRender.dispose()
  }

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    if (goString != "") {
      val x = -Gdx.graphics.getWidth/2 + 80
      val y = Gdx.graphics.getHeight/2 - 80
      fontRender.render(this.sb, goString, x, y, 8, Color.WHITE)
    }
    false
  }
}
