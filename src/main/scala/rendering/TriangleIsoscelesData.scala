/*
 * Queued isosceles triangle set by position, direction, length and width; render sets the color,
 * then draws, and st picks the pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class TriangleIsoscelesData(x: Float, y: Float, dir: Float, length: Float, width: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.triangleIsosceles(x, y, dir, length, width)
  }
}
