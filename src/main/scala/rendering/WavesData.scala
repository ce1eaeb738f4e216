/*
 * Queued wavy thick line from point a to point b with given curviness and wave count; st is fixed
 * to Filled, so it draws in the filled pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class WavesData(xa: Float, ya: Float, xb: Float, yb: Float, curviness: Float, num: Int, thickness: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Filled

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.waves(xa, ya, xb, yb, curviness, num, thickness)
  }
}
