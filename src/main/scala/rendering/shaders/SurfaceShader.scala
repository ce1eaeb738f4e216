/*
 * Shader for renderables tagged "surface", using the ingame/surface vertex program and the
 * ingame/vertexColor fragment program. It draws opaque with an LEQUAL depth test and depth writes,
 * with the camera and world matrices as uniforms.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * The water surface, shaded flat per triangle from the three corners each vertex carries.
 */
class SurfaceShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/surface", "ingame/vertexColor", surrogateRenderable) {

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

object SurfaceShader extends ShaderObject {
  /**
   * render casts userData to String before prepare. The exact tag check keeps other types from
   * reaching that cast.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "surface"

  override def create(renderable: Renderable): MyBaseShader[_] = new SurfaceShader(renderable)
}
