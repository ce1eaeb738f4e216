package rendering.shaders

import com.badlogic.gdx.graphics.{Color, GL20}
import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * Ground in the glitch target writes black (red 0: no glitch), so ground in front masks the glitch
 * of what lies behind it.
 */
class GroundGlitchShader(surrogateRenderable: Renderable)
  extends MyBaseShader[String]("ingame/color", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")
  private val color = register("u_color")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)
    set(color, Color.BLACK)
  }
}

object GroundGlitchShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData == "ground_glitch"

  override def create(renderable: Renderable): MyBaseShader[_] = new GroundGlitchShader(renderable)
}
