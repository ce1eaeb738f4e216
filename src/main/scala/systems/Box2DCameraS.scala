/*
 * Keeps a perspective camera positioned to match the main world camera. It serves projection,
 * unprojection and matrices through the Camera interface. Each variable-time update copies the
 * clip planes, field of view, screen size and world-camera position, then rebuilds the matrices.
 * Until the first update runs, these calls use the camera's default settings.
 */
package systems

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.math.{Matrix4, Vector2, Vector3}
import config.Config
import ecs.system.EntitySystem
import ecs.{Entity, VariableTimeData}

class Box2DCameraS(mainCamera: WorldCamera) extends EntitySystem[Box2DCameraCM, VariableTimeData] with Camera {
  private val camera = new PerspectiveCamera()
  private val pos = new Vector3()
  private val unprojectVecTmp = new Vector3()

  def getInternalCamera() = camera

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: Box2DCameraCM): Unit = {
    camera.near = CameraS.NEAR
    camera.far = CameraS.FAR
    camera.fieldOfView = CameraS.FOV
    // The viewport is read from the screen on every update, so window resizes are picked up
    // without a separate handler.
    camera.viewportHeight = Gdx.graphics.getHeight
    camera.viewportWidth = Gdx.graphics.getWidth
    //Setting the position from the main (world) camera
    camera.position.x = mainCamera.position.x
    camera.position.y = mainCamera.position.y
    camera.position.z = mainCamera.position.z
    //Setting Rotation
    camera.lookAt(camera.position.x, camera.position.y, 0)
    camera.update()
  }

  def getExtend(): Vector2 = {
    new Vector2(camera.viewportWidth, camera.viewportHeight)
  }

  def getZoom(): Float = {
    // Scales the world camera's zoom by the config's pixels per meter; at zoom 2 and 100 pixels
    // per meter this returns 200.
    mainCamera.getZoom() * Config.PixelPerMeter
  }

  /**
   * One scratch vector is reused. Its z is reset to 0 on every call. The result is copied into a
   * new Vector2 so callers never hold the scratch vector.
   */
  override def unproject(screenPosition: Vector2): Vector2 = {
    unprojectVecTmp.x = screenPosition.x
    unprojectVecTmp.y = screenPosition.y
    unprojectVecTmp.z = 0

    val r = camera.unproject(unprojectVecTmp)
    new Vector2(r.x, r.y)
  }

  /**
   * Uses the same scratch vector and copying as unproject, so the result is a new Vector2.
   */
  override def project(worldPosition: Vector2): Vector2 = {
    unprojectVecTmp.x = worldPosition.x
    unprojectVecTmp.y = worldPosition.y
    unprojectVecTmp.z = 0

    val r = camera.project(unprojectVecTmp)
    new Vector2(r.x, r.y)
  }

  override def projectionMatrix(): Matrix4 = {
    camera.projection
  }

  override def combinedMatrix(): Matrix4 = {
    camera.combined
  }

  override def viewMatrix(): Matrix4 = {
    camera.view
  }

  override def position(): Vector3 = {
    // Returns the shared pos vector, so each call overwrites the value a caller got from an
    // earlier one.
    pos.set(camera.position)
  }
}
