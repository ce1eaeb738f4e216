/*
 * Queued arc shape: render sets the shared drawer's color, then draws the arc, and the
 * caller-given st picks the ShapeBatch pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class ArcData(x: Float, y: Float, radius: Float, start: Float, range: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.arc(x, y, radius, start, range)
  }
}
