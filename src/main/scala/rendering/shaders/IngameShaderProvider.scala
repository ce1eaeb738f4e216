package rendering.shaders

import com.badlogic.gdx.graphics.g3d.{Renderable, Shader}
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider

/**
 * Shaders of the in-game ModelBatch, picked by the tag that each render system puts in the
 * renderable's userData.
 */
class IngameShaderProvider extends DefaultShaderProvider {
  private val shaderObjects = List[ShaderObject](
    GroundShader,
    GroundGlowShader,
    GroundDepthShader,
    GroundGlitchShader,
    BackgroundShader,
    BackgroundDepthShader,
    KillLineShader,
    SurfaceShader,
    MapBorderShader
  )

  override def createShader(renderable: Renderable): Shader = {
    shaderObjects.find(_.canRender(renderable)).fold{
      // Reached when no entry accepts the renderable.
      println("!!! Using default shader")
      super.createShader(renderable)
    }{ shaderObject =>
      shaderObject.create(renderable)
    }
  }
}
