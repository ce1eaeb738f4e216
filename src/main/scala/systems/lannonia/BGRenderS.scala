/*
 * Draws a full-screen background texture behind the scene, stretched to cover whatever the camera
 * currently shows.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.{ComponentFinder, VariableTimeData}
import map.{MapInfo, MapTypeKill}
import zenrelia.assets.TM

class BGRenderS(mi:MapInfo) extends BaseRenderSubSystem {
  /**
   * Kill maps get the "bgHot" texture and every other map type gets "bg3"; it is loaded once, when
   * the system is built.
   */
  private val tr = TM.load(mi.getMapType match  {
    case _: MapTypeKill => "bgHot"
    case _ => "bg3"
  })

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    if (mi.hasBackground) {
      // Screen y grows downward, so (0, height) is the bottom-left corner and (width, 0) the
      // top-right once unprojected into world meters.
      val bottomLeft = camera.unproject(new Vector2(0f, Gdx.graphics.getHeight))
      val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, 0f))
      sb.draw(tr.get(), bottomLeft.x*Config.PixelPerMeter, bottomLeft.y*Config.PixelPerMeter, (topRight.x-bottomLeft.x)*Config.PixelPerMeter, (topRight.y-bottomLeft.y)*Config.PixelPerMeter)
    }
    // Reports false, as the other render subsystems in this package do.
    false
  }
}
