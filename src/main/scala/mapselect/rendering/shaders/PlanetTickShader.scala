/*
 * Colours renderables whose material id contains "Tick". It uses alpha blending, tests and writes
 * depth, and sets only the projection and world matrices. Its user data type is `String`, but
 * `prepare` does not read it.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable
import rendering.shaders.{MyBaseShader, ShaderObject}

class PlanetTickShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("worldMap/planetTick", "worldMap/surface", surrogateRenderable) {
  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  def renderable: Renderable = super.surrogateRenderable

  override def prepare(renderable: Renderable, ud: String) = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object PlanetTickShader extends ShaderObject {
  /**
   * This is a substring match, so an id such as "planetTickMajor" also qualifies, unless an object
   * earlier in the provider's list accepts the renderable first.
   */
  override def canRender(renderable: Renderable): Boolean = renderable.material.id.contains("Tick")

  override def create(renderable: Renderable): MyBaseShader[_] = new PlanetTickShader(renderable)
}
