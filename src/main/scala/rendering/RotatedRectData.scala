/*
 * Queued rectangle drawn with a rotation through the five-argument rect; render sets the color
 * first, and the caller-given st chooses the pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class RotatedRectData(x: Float, y: Float, w: Float, h: Float, rot: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.rect(x, y, w, h, rot)
  }
}
