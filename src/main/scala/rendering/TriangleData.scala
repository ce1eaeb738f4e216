/*
 * Queued triangle given by three corner points; render sets the color, then draws, and the
 * caller-given st picks the outline or filled pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class TriangleData(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.triangle(x1, y1, x2, y2, x3, y3)
  }
}
