/*
 * Selects and sets up the "worldMap/ground" shader: the companion's test matches world-map
 * renderables whose material id contains "Pink", create builds the shader, and prepare sets
 * blending and depth state, then uploads camera, normal, world and light uniforms.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.{Matrix4, Vector3}
import rendering.shaders.{MyBaseShader, ShaderObject}

object WorldMapGroundShader extends ShaderObject {
  /**
   * The literal is on the left, so a null userData gives false instead of failing.
   */
  def canRender(renderable: Renderable): Boolean =
    "worldMap" == renderable.userData && renderable.material.id.contains("Pink")

  override def create(renderable: Renderable): MyBaseShader[_] = new WorldMapGroundShader(renderable)
}

class WorldMapGroundShader(val renderable: Renderable) extends MyBaseShader[String]("worldMap/ground", renderable) {

  private val projTrans = register("u_projTrans")
  private val normalMatrix = register("u_normalMatrix")
  private val worldMatrix = register("u_worldTrans")
  private val lightDir = register("u_lightDir")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    // A copy of worldTransform is multiplied by the view matrix and then inverted and transposed
    // in place, which leaves the renderable's own matrix unchanged.
    val nm = new Matrix4(renderable.worldTransform).mul(camera.view)
    nm.toNormalMatrix()
    set(normalMatrix, nm)
    val lightD = new Vector3(0.5f, -0.5f, -0.5f).nor()
    set(lightDir, lightD)
    set(worldMatrix, renderable.worldTransform)
  }
}
