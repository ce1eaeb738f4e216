/*
 * Common shape contract: ShapeBatch reads st to pick a pass, then calls render.
 */
package rendering

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

trait Data {
  val color: Color
  val st: ShapeType
  def render(sd: ShapeDrawer)
}
