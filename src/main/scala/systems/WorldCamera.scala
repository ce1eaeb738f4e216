/*
 * Extends Camera with a padded extent, unprojection from three coordinates, reading and stepping
 * the zoom, and a velocity value.
 */
package systems

import com.badlogic.gdx.math.Vector2
import zenrelia.Utils._

trait WorldCamera extends Camera {
  def getExtend(padding: Float = 0f): Vector2
  def unproject(x: Float, y: Float, z: Float): Vector2
  def getZoom(): Float
  def zoomIn()
  def zoomOut()

  def getVelocityXY(): Float
}
