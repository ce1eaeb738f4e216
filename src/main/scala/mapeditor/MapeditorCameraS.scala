/*
 * Editor camera for WorldCamera: a perspective camera panned with the arrow keys, whose height is
 * set by a zoom factor. update moves x and y by 130 units per held key, reloads lens settings from
 * CameraS and the viewport from the window, then derives z so the visible height at the z=0 plane
 * matches the zoom. The projection helpers read the camera's current state, so they follow the
 * last update.
 */
package mapeditor

import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.math.{MathUtils, Matrix4, Vector2, Vector3}
import com.badlogic.gdx.{Gdx, Input}
import config.Config
import ecs.FixedTimeData
import ecs.system.BaseSystem
import systems.{CameraS, WorldCamera}

import ecs.ComponentFinder

class MapeditorCameraS(val initialPosition: Vector3) extends BaseSystem[FixedTimeData] with WorldCamera {
  def getVelocityXY: Float = 0.0f

  private val camera = new PerspectiveCamera()
  private val pos = new Vector3()
  /**
   * Scales the visible height in update; zoomIn and zoomOut step it by 0.1 with no bounds.
   */
  private var zoom = 1.3f

  def getZoom: Float = zoom
  def zoomIn(): Unit = { zoom = zoom - 0.1f }
  def zoomOut(): Unit = { zoom = zoom + 0.1f }

  camera.position.set(initialPosition.x, initialPosition.y, initialPosition.z)
  camera.update()
  pos.set(initialPosition.x, initialPosition.y, initialPosition.z)

  def getInternalCamera: PerspectiveCamera = camera

  def unproject(screenPosition: Vector2): Vector2 = {
    // Maps the camera-to-plane distance onto a depth value, 0 at NEAR and 1 at FAR, by
    // interpolating reciprocals, so unprojection lands on the z=0 plane; dividing by PixelPerMeter
    // then gives meters.
    val zNonLinear = (1 / camera.position.z - 1 / systems.CameraS.NEAR) / (1 / systems.CameraS.FAR - 1 / systems.CameraS.NEAR)
    val v3 = camera.unproject(new Vector3(screenPosition.x, screenPosition.y, zNonLinear)); new Vector2(v3.x / Config.PixelPerMeter, v3.y / Config.PixelPerMeter)
  }

  def unproject(screenX: Float, screenY: Float, screenZ: Float): Vector2 = {
    // As above, but for a plane screenZ units above z=0, which shortens the distance.
    val zNonLinear = (1 / (camera.position.z - screenZ) - 1 / systems.CameraS.NEAR) / (1 / systems.CameraS.FAR - 1 / systems.CameraS.NEAR)
    val v3 = camera.unproject(new Vector3(screenX, screenY, zNonLinear)); new Vector2(v3.x / Config.PixelPerMeter, v3.y / Config.PixelPerMeter)
  }

  private val unprojectVecTmp = new Vector3(0, 0, 0)
  def project(worldPosition: Vector2): Vector2 = {
    // Meters are scaled to pixel units, the space the camera works in.
    unprojectVecTmp.x = (worldPosition.x * Config.PixelPerMeter)
    unprojectVecTmp.y = (worldPosition.y * Config.PixelPerMeter)
    val zNonLinear = (1 / camera.position.z - 1 / systems.CameraS.NEAR) / (1 / systems.CameraS.FAR - 1 / systems.CameraS.NEAR)
    unprojectVecTmp.z = zNonLinear
    val r = camera.project(unprojectVecTmp); new Vector2(r.x, r.y)
  }

  /**
   * @param zOffset in meter
   * @return world visible extends (meters) from an z-position offset
   */
  def getExtend(zOffset: Float = 0.0f): Vector2 = {
    val z = Math.tan(camera.fieldOfView * MathUtils.degreesToRadians / 2).toFloat * camera.near
    // Half the height at the near plane grows with distance past it; doubling gives the full
    // visible height, and the width follows from the window's aspect ratio.
    val x = (((camera.position.z - camera.near - zOffset * Config.PixelPerMeter) * z / camera.near + z) * 2)
    new Vector2(x * (Gdx.graphics.getWidth.toFloat / Gdx.graphics.getHeight.toFloat), x)
  }

  def projectionMatrix: Matrix4 = camera.projection
  def combinedMatrix: Matrix4 = camera.combined
  def viewMatrix: Matrix4 = camera.view

  def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
      camera.position.x = camera.position.x + 130
    } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
      camera.position.x = camera.position.x - 130
    }

    if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
      camera.position.y = camera.position.y + 130
    } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
      camera.position.y = camera.position.y - 130
    }

    pos.set(camera.position.x, camera.position.y, camera.position.z)
    camera.near = CameraS.NEAR
    camera.far = CameraS.FAR
    camera.fieldOfView = CameraS.FOV
    camera.viewportHeight = Gdx.graphics.getHeight
    camera.viewportWidth = Gdx.graphics.getWidth

    val z = Math.tan(camera.fieldOfView * MathUtils.degreesToRadians / 2).toFloat * camera.near
    // Half of 550 units, enlarged on windows taller than wide, times zoom; e.g. zoom 1.3 on a
    // landscape window gives 357.5.
    val x = (Math.max(550 * (Gdx.graphics.getHeight.toFloat / Gdx.graphics.getWidth.toFloat), 550f) / 2) * zoom
    // Similar triangles: half-height z at the near plane grows to x at distance near + y.
    val y = ((x - z) * camera.near / z)
    camera.position.z = camera.near + y
    camera.lookAt(camera.position.x, camera.position.y, 0)
    camera.update()
  }

  def position: Vector3 = pos
}
