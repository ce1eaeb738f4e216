/*
 * Declares a camera abstraction with 2D project and unproject, projection, view and combined
 * matrices, position, and access to the wrapped libGDX camera.
 */
package systems

import com.badlogic.gdx.graphics.{Camera => GdxCamera}
import com.badlogic.gdx.math.{Matrix4, Vector2, Vector3}
import zenrelia.Utils._

trait Camera {
  def unproject(point: Vector2): Vector2

  def project(point: Vector2): Vector2

  def projectionMatrix: Matrix4

  def combinedMatrix: Matrix4

  def viewMatrix: Matrix4

  def position: Vector3

  def getInternalCamera: GdxCamera
}
