/*
 * Queued rectangle with no rotation argument: render sets the color, then draws, and the
 * caller-given st chooses the outline or filled pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class RectData(x: Float, y: Float, w: Float, h: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.rect(x, y, w, h)
  }
}
