/*
 * Collects shape records and renders them in up to two passes of a shared ShapeDrawer. add sorts
 * each record by its st into a line list or a filled list; flush opens the drawer with the
 * camera's combined matrix, draws every line shape before any filled shape, and empties both
 * lists, so each record is drawn once.
 */
package rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.{Camera, Color, GL20}
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import zenrelia.draw.ShapeDrawer

import scala.collection.mutable

class ShapeBatch(sb: SpriteBatch, sd: ShapeDrawer) {
  private val lineData = mutable.MutableList[Data]()
  private val filledData = mutable.MutableList[Data]()

  def add(d: Data) = d.st match {
    case ShapeType.Filled => filledData += d
    case ShapeType.Line => lineData += d
    // Any other shape type is rejected by a failing assert.
    case _ => assert(false)
  }

  private def flushLineData() = {
    lineData.foreach(ld => ld.render(sd))
    lineData.clear()
  }

  private def flushFilledData() = {
    filledData.foreach(fd => fd.render(sd))
    filledData.clear()
  }

  def flush(camera: Camera, disableDepthTesting: Boolean): Unit = {
    if (lineData.nonEmpty && filledData.nonEmpty) {
      sd.begin(sb, camera.combined, ShapeType.Line, Color.WHITE)
      if(disableDepthTesting)
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST)

      flushLineData()

      // Switches the open drawer from line to filled without a separate end and begin; depth
      // testing is disabled again right after the switch.
      sd.endBegin(ShapeType.Filled)
      if(disableDepthTesting)
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST)

      flushFilledData()
      sd.end(sb)
    } else if(lineData.nonEmpty) {
      sd.begin(sb, camera.combined, ShapeType.Line, Color.WHITE)
      if(disableDepthTesting)
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST)

      flushLineData()
      sd.end(sb)
    } else if(filledData.nonEmpty) {
      sd.begin(sb, camera.combined, ShapeType.Filled, Color.WHITE)
      if(disableDepthTesting)
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST)

      flushFilledData()
      sd.end(sb)
    }
  }
}
