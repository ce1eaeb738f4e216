package rendering.shaders

import com.badlogic.gdx.graphics.g3d.Renderable

/**
 * Companion of a MyBaseShader: tells which renderables the shader takes and makes one for them.
 */
trait ShaderObject {
  def canRender(renderable: Renderable): Boolean

  def create(renderable: Renderable): MyBaseShader[_]
}
