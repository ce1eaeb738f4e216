/*
 * Queued thick line between two points, fixed to the filled pass; render sets the color, then
 * calls rectLine with the thickness.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class RectLineData(x1: Float, y1: Float, x2: Float, y2: Float, thickness: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Filled

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.rectLine(x1, y1, x2, y2, thickness)
  }
}
