/*
 * Picks a shader for each renderable in the map-select scene. When no listed shader object accepts
 * a renderable, it falls back to libGDX's default shader.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.g3d.{Renderable, Shader}
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider
import rendering.shaders.ShaderObject

class MapSelectShaderProvider extends DefaultShaderProvider {
  /**
   * The list is searched in this order, and the first object that accepts wins.
   */
  private val shaderObjects = List[ShaderObject](
    PlanetGlowShader,
    PlanetDepthShader,
    MapSpotShader,
    MapLinkShader,
    WorldMapGroundShader,
    WorldMapSurfaceShader,
    PlanetTickShader
  )

  override def createShader(renderable: Renderable): Shader = {
    shaderObjects.find( _.canRender(renderable)).fold{
      println("!!! Using default shader")
      super.createShader(renderable)
    }{ shaderObject =>
      shaderObject.create(renderable)
    }
  }
}
