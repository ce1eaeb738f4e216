/*
 * Colours renderables whose user data is the string "planetDepth", and it writes depth. The blend
 * adds nothing from the source and scales the destination by one minus the source colour. A white
 * source therefore leaves black, and a black source leaves the pixel unchanged. Only the camera
 * and world matrices are set.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.Renderable
import rendering.shaders.{MyBaseShader, ShaderObject}

class PlanetDepthShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("worldMap/planetGlow", "worldMap/surface", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")

  /**
   * Returns the renderable given at construction.
   */
  def renderable: Renderable = super.surrogateRenderable

  override def prepare(renderable: Renderable, ud: String) = {
    context.setBlending(true, GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
  }
}

object PlanetDepthShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "planetDepth"

  override def create(renderable: Renderable): MyBaseShader[_] = new PlanetDepthShader(renderable)
}
