/*
 * Queued equilateral triangle set by position, direction and size, passed straight to the drawer
 * after its color; st picks the pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class TriangleEquilateralData(x: Float, y: Float, dir: Float, size: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.triangleEquilateral(x, y, dir, size)
  }
}
