/*
 * Queued rectCircle shape whose thickness, segment counts and start angle go straight to the
 * drawer; st is fixed to Filled, so it draws in the filled pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class RectCircleData(x: Float, y: Float, radius: Float, thickness: Float, segments: Int, drawSegments: Int, startAngle: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Filled

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.rectCircle(x, y, radius, thickness, segments, drawSegments, startAngle)
  }
}
