/*
 * Wraps an orthographic camera sized in screen pixels and exposes its matrices through the Camera
 * interface; the viewport follows screen resizes.
 */
package systems

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.{Matrix4, Vector2, Vector3}
import ecs._
import ecs.system.BaseSystem

class ScreenCameraS
    extends BaseSystem[VariableTimeData]
     with Camera
 {
  /**
   * Sized from the window at construction, so Gdx.graphics must already be available when this
   * system is built.
   */
  private val camera =
    new OrthographicCamera(Gdx.graphics.getWidth, Gdx.graphics.getHeight)

  override def unproject(screenPosition: Vector2): Vector2 = null

  private val unprojectVecTmp = new Vector3

  override def project(worldPosition: Vector2): Vector2 = null

  override def position: Vector3 = null

  /**
   * Gives direct access for code that needs LibGDX camera calls beyond the Camera interface.
   */
  def getInternalCamera: OrthographicCamera = camera
  /**
   * These return the camera's own matrix objects, so their values change after each
   * camera.update().
   */
  override def projectionMatrix: Matrix4 = camera.projection
  override def combinedMatrix: Matrix4 = camera.combined
  override def viewMatrix: Matrix4 = camera.view

  override def update(td: VariableTimeData,
                      cf: ComponentFinder): Unit = {
  }

  /**
   * update() recomputes the projection and combined matrices, so the getters reflect the new size.
   */
  override def onResizeScreen(width: Int, height: Int): Unit = {
    camera.viewportWidth = width
    camera.viewportHeight = height
    camera.update()
  }
}
