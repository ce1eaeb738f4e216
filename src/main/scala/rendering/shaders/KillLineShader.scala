/*
 * Shader for renderables tagged "killLine". It has the same ingame/vertexColor program and the
 * same opaque, depth-tested, depth-writing state as GroundShader, with the camera and world
 * matrices as its only uniforms.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * Kill lines in their vertex colour, which their render system picks per render context.
 */
class KillLineShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/vertexColor", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object KillLineShader extends ShaderObject {
  /**
   * The tag is camelCase, unlike the snake_case ground tags, and the comparison is exact and
   * case-sensitive.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "killLine"

  override def create(renderable: Renderable): MyBaseShader[_] = new KillLineShader(renderable)
}
