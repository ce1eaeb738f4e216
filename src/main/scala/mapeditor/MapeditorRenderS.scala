/*
 * Draws the map editor's screen-space overlay each frame. When a mode is active, it prints the
 * world coordinates under the mouse beside the cursor and then lets that mode draw itself.
 * Everything happens inside one sprite-batch pass with depth writes and depth testing turned off.
 */
package mapeditor

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.Gdx
import java.text.NumberFormat
import zenrelia.assets._
import zenrelia.draw.DU
import zenrelia.draw.ShapeDrawer
import systems.Camera

import ecs.system.BaseSystem
import ecs._

class MapeditorRenderS(val me:MapeditorModeS, sd:ShapeDrawer, sb:SpriteBatch, val camera:Camera) extends BaseSystem[VariableTimeData] {
  private def screenCamera = new OrthographicCamera(Gdx.graphics.getWidth, Gdx.graphics.getHeight)
  screenCamera.position.x = 0
  screenCamera.position.y = 0
  screenCamera.update
  val formatter = NumberFormat.getInstance
  private val font = MBitmapFontCache.get("arial.ttf", 18)
  font.get.setColor(Color.WHITE);

  override def update(td:VariableTimeData, cf:ComponentFinder) {
    sb.setProjectionMatrix(screenCamera.combined)
    sb.begin

    // Overlay is drawn on top, without depth testing
    Gdx.gl.glDepthMask(false)
    Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)

    // With no active mode the body is skipped, so the batch is begun and ended with nothing drawn.
    me.getMode.foreach(x => {
      val worldPos = camera.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()))
      // Pixel input has its origin at the top-left with y pointing down, so the label position is
      // shifted to a centre origin with y flipped; at 800x600 with the mouse at (500,100) the text
      // goes at (100,200).
      DU.drawText(sb, font.get, formatter.format(worldPos.x) + "; " + formatter.format(worldPos.y), Gdx.input.getX()-Gdx.graphics.getWidth/2, Gdx.graphics.getHeight/2-Gdx.input.getY(), 8)
      // The mode gets the raw pixel position and the world camera, so it can unproject the
      // position itself.
      x.render(sd, sb, camera, new Vector2(Gdx.input.getX(), Gdx.input.getY()))
    })

    sb.end
  }
}
