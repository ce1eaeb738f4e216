/*
 * Shader for renderables tagged "ground_glow", using ingame/vertexColor as both vertex and
 * fragment program. prepare turns blending off, tests depth with LEQUAL, writes depth, and sets
 * the camera and world matrices.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * Ground in the glow target: it glows in its own vertex colours.
 */
class GroundGlowShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/vertexColor", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    // Opaque, so each glow fragment replaces what the target held.
    context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object GroundGlowShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "ground_glow"

  override def create(renderable: Renderable): MyBaseShader[_] = new GroundGlowShader(renderable)
}
