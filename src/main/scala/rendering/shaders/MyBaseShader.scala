package rendering.shaders

import com.badlogic.gdx.graphics.g3d.{Attributes, Renderable, Shader}
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader
import zenrelia.assets.MShaderProgram

/**
 * Loads shaders/<vertexName>.vert and shaders/<fragmentName>.frag. Before each renderable is drawn,
 * prepare gets it with its userData as T. The renderable's shader object decides what it renders.
 */
abstract class MyBaseShader[T](vertexName: String, fragmentName: String, r: Renderable) extends BaseShader {
  def this(name: String, r: Renderable) = this(name, name, r)

  private val shaderProgram = new MShaderProgram(vertexName, fragmentName)
  private lazy val shaderObject = Class.forName(getClass.getName + "$").getField("MODULE$").get(null).asInstanceOf[ShaderObject]

  def surrogateRenderable: Renderable = r

  def prepare(renderable: Renderable, ud: T): Unit

  override def init(): Unit = init(shaderProgram.get, r)

  override def canRender(renderable: Renderable): Boolean = shaderObject.canRender(renderable)

  override def compareTo(other: Shader): Int = 0

  override def render(renderable: Renderable, combinedAttributes: Attributes): Unit = {
    prepare(renderable, renderable.userData.asInstanceOf[T])
    super.render(renderable, combinedAttributes)
  }

  override def dispose(): Unit = {
    super.dispose()
    shaderProgram.dispose()
  }
}
