/*
 * Shader for renderables whose userData is a MapBorderUserData, using the ingame/color program. It
 * draws with alpha blending and an LEQUAL depth test, taking its depth writes and colour from that
 * userData.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable
import systems.lannonia.MapBorderUserData

/**
 * Map borders in their userData colour, blended; only the depth-pass instance writes depth.
 */
class MapBorderShader(surrogateRenderable: Renderable)
  extends MyBaseShader[MapBorderUserData]("ingame/color", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")
  private val color = register("u_color")

  override def prepare(renderable: Renderable, ud: MapBorderUserData): Unit = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    // With false, a border writes no depth, so later geometry behind it is not rejected and still
    // shows through the blend.
    context.setDepthMask(ud.depthWriting)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
    set(color, ud.color)
  }
}

object MapBorderShader extends ShaderObject {
  /**
   * Matches by type, so every MapBorderUserData instance gets this shader whatever its fields
   * hold.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.userData match {
    case _: MapBorderUserData => true
    case _ => false
  }

  override def create(renderable: Renderable): MyBaseShader[_] = new MapBorderShader(renderable)
}
