/*
 * Shader for renderables tagged "background", using the ingame/background vertex program and the
 * ingame/vertexColor fragment program. It draws opaque with LEQUAL depth testing and depth writes,
 * passing the camera, the world matrix and the material's diffuse colour as uniforms.
 */
package rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute

/**
 * Background ground models in their material's diffuse colour, lit by their normals.
 */
class BackgroundShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/background", "ingame/vertexColor", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")
  private val diffuseColor = register("u_diffuseColor")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
    // Each such material needs a diffuse ColorAttribute. Without one, get returns null and reading
    // color throws.
    set(diffuseColor, renderable.material.get(classOf[ColorAttribute], ColorAttribute.Diffuse).color)
  }
}

object BackgroundShader extends ShaderObject {
  /**
   * Only the exact string matches.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "background"

  override def create(renderable: Renderable): MyBaseShader[_] = new BackgroundShader(renderable)
}
