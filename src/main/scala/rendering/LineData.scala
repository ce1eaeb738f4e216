/*
 * Queued thin line between two points, fixed to the line pass; render sets the color before
 * drawing.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class LineData(x1: Float, y1: Float, x2: Float, y2: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Line

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.line(x1, y1, x2, y2)
  }
}
