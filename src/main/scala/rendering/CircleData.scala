/*
 * Queued circle: render sets the drawer's color before drawing with the given segment count, and
 * st chooses the line or filled pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class CircleData(x: Float, y: Float, radius: Float, segments: Int, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.circle(x, y, radius, segments)
  }
}
