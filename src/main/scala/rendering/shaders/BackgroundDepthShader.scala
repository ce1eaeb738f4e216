/*
 * Shader for renderables tagged "background_depth", using the ingame/color vertex program and the
 * ingame/depth fragment program. prepare sets LEQUAL depth testing with depth writes, plus the
 * camera and world matrices. It makes no setBlending call.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * Background ground in the depth target, which has only a depth attachment: it writes depth alone.
 */
class BackgroundDepthShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/color", "ingame/depth", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object BackgroundDepthShader extends ShaderObject {
  /**
   * The tag must match exactly. null or any other userData is rejected.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "background_depth"

  override def create(renderable: Renderable): MyBaseShader[_] = new BackgroundDepthShader(renderable)
}
