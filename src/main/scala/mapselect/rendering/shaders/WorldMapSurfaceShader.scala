/*
 * Selects and sets up the "worldMap/surface" shader for world-map renderables whose material id is
 * exactly "Surface"; prepare sets the same blending and depth state as the ground shader and
 * uploads the same uniforms plus the camera view matrix.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.{Matrix4, Vector3}
import rendering.shaders.{MyBaseShader, ShaderObject}

object WorldMapSurfaceShader extends ShaderObject {
  def canRender(renderable: Renderable): Boolean =
    "worldMap" == renderable.userData && renderable.material.id == "Surface"

  override def create(renderable: Renderable): MyBaseShader[_] = new WorldMapSurfaceShader(renderable)
}

class WorldMapSurfaceShader(surrogateRenderable: Renderable) extends MyBaseShader[String]("worldMap/surface", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val normalMatrix = register("u_normalMatrix")
  private val viewMatrix = register("u_viewMatrix")
  private val worldMatrix = register("u_worldTrans")
  private val lightDir = register("u_lightDir")

  override def prepare(renderable: Renderable, ud: String): Unit = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    // Depth writes stay on, so geometry drawn later is still depth-tested against this surface
    // even though it blends.
    context.setDepthMask(true)

    set(projTrans, camera.combined)
    val nm = new Matrix4(renderable.worldTransform).mul(camera.view)
    nm.toNormalMatrix
    set(normalMatrix, nm)
    set(viewMatrix, camera.view)

    // The fixed direction has length about 0.866, so normalising it gives about 0.577, -0.577,
    // -0.577.
    val lightD = new Vector3(0.5f, -0.5f, -0.5f).nor()
    set(lightDir, lightD)

    set(worldMatrix, renderable.worldTransform)
  }
}
