/*
 * Fills the visible area with the bg3 texture. The screen corners are unprojected through the
 * camera, with screen y pointing down so height maps to the bottom, and the texture is stretched
 * between them.
 */
package mapselect.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import ecs.{ComponentFinder, VariableTimeData}
import zenrelia.assets.TM
import systems.lannonia.{BaseRenderSubSystem}

class MapSelectBGRenderS() extends BaseRenderSubSystem {
  private val tr = TM.load("bg3")

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    val bottomLeft = camera.unproject(new Vector2(0, Gdx.graphics.getHeight))
    val topRight = camera.unproject(new Vector2(Gdx.graphics.getWidth, 0))

    sb.draw(tr.get, bottomLeft.x, bottomLeft.y, topRight.x - bottomLeft.x, topRight.y - bottomLeft.y)

    false
  }
}
