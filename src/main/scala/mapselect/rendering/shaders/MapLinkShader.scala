/*
 * Colours one link between two map spots. `prepare` turns on alpha blending and tests depth
 * without writing it. It binds the camera and world matrices. It then passes two colours taken at
 * `fractionFrom` and `fractionTo` of the blend from spot a's state colour to spot b's. The
 * companion object accepts any renderable whose user data is a `RenderableUserDataMapLink`.
 */
package mapselect.rendering.shaders

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.{Color, GL20}
import mapselect.components._
import rendering.shaders.{MyBaseShader, ShaderObject}

class MapLinkShader(surrogateRenderable: Renderable)
  extends MyBaseShader[RenderableUserDataMapLink]("worldMap/mapLink", surrogateRenderable) {

  private val projTrans = register("u_projTrans")
  private val worldMatrix = register("u_worldTrans")
  private val colorFrom = register("u_colorFrom")
  private val colorTo = register("u_colorTo")

  override def prepare(renderable: Renderable, ud: RenderableUserDataMapLink) = {
    context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    context.setDepthTest(GL20.GL_LEQUAL)
    context.setDepthMask(false)

    set(projTrans, camera.combined)
    set(worldMatrix, renderable.worldTransform)

    val caa: Color = MapSpotC.state2Color(ud.mlc.a)
    val cbb: Color = MapSpotC.state2Color(ud.mlc.b)
    // The endpoint colour is copied first because `lerp` changes the colour it is called on.
    val cFrom = new Color(caa).lerp(cbb, ud.fractionFrom)
    val cTo = new Color(caa).lerp(cbb, ud.fractionTo)
    // Both ends take the lower alpha, so 0.8 and 0.5 both become 0.5.
    cFrom.a = math.min(cFrom.a, cTo.a)
    cTo.a = cFrom.a
    set(colorFrom, cFrom)
    set(colorTo, cTo)
  }
}

object MapLinkShader extends ShaderObject {
  override def canRender(renderable: Renderable): Boolean = renderable.userData match {
      case _: RenderableUserDataMapLink => true
      case _ => false
    }

  override def create(renderable: Renderable): MyBaseShader[_] = new MapLinkShader(renderable)
}
