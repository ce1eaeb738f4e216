/*
 * Queued rotated hash shape: render sets the color, then delegates to the drawer's hash; the
 * caller-given st picks the pass.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

case class HashData(x: Float, y: Float, w: Float, h: Float, rot: Float, color: Color, st: ShapeType) extends Data {

  def render(sd: ShapeDrawer): Unit = {
    sd.setColor(color)
    sd.hash(x, y, w, h, rot)
  }
}
