/*
 * Colours a map spot. `prepare` turns on additive blending and tests depth without writing it. It
 * binds the camera and world matrices, then passes the spot's state colour and a height factor
 * chosen by the spot's type. The companion object accepts renderables whose user data is a
 * `RenderableUserDataMapSpot`.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.{Color, GL20}
import mapselect.components._
import rendering.shaders.{MyBaseShader, ShaderObject}

class MapSpotShader(val renderable: Renderable)
  extends MyBaseShader[RenderableUserDataMapSpot]("worldMap/mapSpot", renderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")
  private val color = register("u_color")
  private val heightFactor = register("u_heightFactor")

  override def prepare(renderable: Renderable, ud: RenderableUserDataMapSpot) = {
    // With blend factors SRC_ALPHA and ONE the destination is kept and the source is added to it,
    // so overlapping spots brighten rather than cover each other.
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(false)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)

    val c: Color = MapSpotC.state2Color(ud.msc)
    set(color, c)
    ud.msc._type match {
      case MapSpotC.MapSpotTypeSmall =>
        set(heightFactor, 0.4f)
      case MapSpotC.MapSpotTypeRegular =>
        set(heightFactor, 1f)
    }
  }
}

object MapSpotShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData match {
      case _: RenderableUserDataMapSpot => true
      case _ => false
    }

  override def create(renderable: Renderable): MyBaseShader[_] = new MapSpotShader(renderable)
}
