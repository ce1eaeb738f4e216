/*
 * Draws a background sun decal only when the map has a background and this instance is the back
 * layer; update always returns false.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import config.Config
import ecs.{ComponentFinder, VariableTimeData}
import map.MapInfo
import zenrelia.assets.{MDecal, TM}
import rendering._
import systems.WorldCamera

class SunRenderS(rc : RenderContext, mapInfo : MapInfo, back : Boolean) extends BaseRenderSubSystem {

  private val sunBack: MDecal = new MDecal(TM.load("entities", "sunBack"))

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    if (mapInfo.hasBackground) {
      // Unprojecting a quarter of the screen width at depth -6000 gives the world x that holds the
      // sun at that screen column while the camera moves.
      val wp = camera.asInstanceOf[WorldCamera].unproject(Gdx.graphics.getWidth / 4, 0, -6000)
      if (back) {
        sunBack.get.value = 0
        sunBack.get.setPosition(wp.x * Config.PixelPerMeter, 1600, -6000)
        sunBack.get.setColor(1,1,1,if (rc == RegularRenderContext) 0.6f else if (rc == GlitchRenderContext) 0.05f else 1f)
        sunBack.get.setScale(8)
        db.add(sunBack.get)
      }
    }
    false
  }

}
