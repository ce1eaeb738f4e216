/*
 * Colours renderables whose user data is the string "planetGlow". It uses ordinary alpha blending
 * and both tests and writes depth. Only the camera's combined matrix and the renderable's world
 * transform are passed to the shader, and the user data argument is never read.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable
import rendering.shaders.{MyBaseShader, ShaderObject}

class PlanetGlowShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("worldMap/planetGlow", "worldMap/surface", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  def renderable: Renderable = super.surrogateRenderable

  override def prepare(renderable: Renderable, ud: String) = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    // Because depth is written, later geometry at or behind these pixels fails the LEQUAL test.
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object PlanetGlowShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "planetGlow"

  override def create(renderable: Renderable): MyBaseShader[_] = new PlanetGlowShader(renderable)
}
