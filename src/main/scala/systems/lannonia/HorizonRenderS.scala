/*
 * Draws a row of five horizon decals far behind the scene, using a hotter texture on kill-type
 * maps, and only when the map has a background.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import config.Config
import ecs.{ComponentFinder, VariableTimeData}
import map.{MapInfo, MapTypeKill}
import zenrelia.assets.{MDecal, TM}
import rendering.RenderContext
import systems.WorldCamera

class HorizonRenderS(rc: RenderContext, mapInfo: MapInfo) extends BaseRenderSubSystem {
  private val horizon = new Array[MDecal](5)
  private val textureName = if(mapInfo.getMapType.isInstanceOf[MapTypeKill]) "horizonHot" else "horizon"
  horizon.indices.foreach(i => {
    horizon(i) = new MDecal(TM.load(textureName))
  })

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    if(mapInfo.hasBackground) {
      // Unprojects the screen's top-centre pixel at depth -6000 to anchor the row horizontally to
      // the camera.
      val wp = camera.asInstanceOf[WorldCamera].unproject(Gdx.graphics.getWidth / 2, 0f, -6000f)

      var i = 0
      horizon.foreach(h => {
        h.get.value = 0
        // Offsets work out to (i - 2) * 7000 pixels, so the five decals sit at -14000, -7000, 0,
        // 7000 and 14000 around the anchor.
        h.get.setPosition(wp.x * Config.PixelPerMeter + (i - 2) * 5000 / 10f * 14f, 900f, -6000f)
        h.get.setColor(1, 1, 1, 1f)
        h.get.setScale(14f, 14f)
        db.add(h.get)

        i += 1
      })
    }
    false
  }
}
