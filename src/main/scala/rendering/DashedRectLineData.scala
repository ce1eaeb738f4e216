/*
 * Queued dashed thick line between two points; st is fixed to Filled, so ShapeBatch draws it in
 * the filled pass, after any line shapes, with its color set first.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class DashedRectLineData(x1: Float, y1: Float, x2: Float, y2: Float, thickness: Float, dashLength: Float, offset: Float, color: Color) extends Data {
  val st: ShapeType = ShapeType.Filled

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.dashedRectLine(x1, y1, x2, y2, thickness, dashLength, offset)
  }
}
