/*
 * Queued circle line segment that always joins the line pass, since st is fixed to Line; render
 * sets the color, then draws from start over range.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class CircleSegmentData(x: Float, y: Float, radius: Float, start: Float, range: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Line

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.circleLineSegment(x, y, radius, start, range)
  }
}
