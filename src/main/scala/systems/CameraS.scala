/*
 * Drives a libGDX perspective camera that frames every active camera-following entity each frame.
 * onStart consumes shake, speed and position messages, reads the left and right map borders and
 * clears the target set. updateEntity then adds one framing target per active entity. onEnd merges
 * those targets into one bounding box, keeps it inside the borders, eases the camera toward it,
 * sets the height so the box fits the field of view and adds shake. The project and unproject
 * methods convert between world meters and screen pixels using the camera's current height.
 */
package systems

import java.lang.Math._

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.math.{Vector2, Vector3, _}
import com.badlogic.gdx.math.MathUtils.{cos, random, sin}
import components._
import components.identity.{HeroC, MapBorderC}

import config.Config
import ecs.{ComponentFinder, ComponentMap, Entity, OptionalCMP, VariableTimeData}
import ecs.messaging.{Message, MessageManager}
import ecs.system.EntitySystem
import zenrelia.math.{EasingUtils, Vector2R}

import scala.collection.mutable
import scala.math.{max, min}

object CameraS {
  def MoveSpeedXY = 2.3f
  def MoveSpeedZ = 3.5f

  def NEAR = 100f
  def FAR  = 10000f

  def FOV   = 100

  /**
   * Fields are accessed as _1 to _5. Position is in pixels, the zoom level divides the framing
   * radius, and the inner radius is in meters. Hard targets are framed directly; a greedy target
   * suppresses every non-greedy one.
   */
  type Target = (Vector2, Float, Float, Boolean, Boolean) //Position, Zoomlevel, InnerRadius, Hard, Greedy

  class SetMovementSpeedM(val moveXY: Float = MoveSpeedXY, val moveZ: Float = MoveSpeedZ) extends Message
  class ScreenShakeM(val ttl: Float, val intensity: Float, val position: Vector2R, val t: ScreenShakeType = ScreenShakeTypeDecaying) extends Message
  class ForceCameraPositionM(val pos: Vector2) extends Message

  abstract sealed class ScreenShakeType
  object ScreenShakeTypeDecaying extends ScreenShakeType
  object ScreenShakeTypeRising extends ScreenShakeType
  object ScreenShakeTypeConstant extends ScreenShakeType

  /**
   * ttl counts down in seconds. beginTTL keeps the starting value so that ttl / beginTTL goes from
   * 1 to 0 over the shake's life.
   */
  class ScreenShake(var ttl: Float, val beginTTL: Float, val intensity: Float, val position: Vector2R, val t: ScreenShakeType)
}

class OptionalCameraCM(val hc: HookShooterC, val c:ControllableC, val h: HeroC) extends OptionalCMP

class CameraCM(val c: CameraFollowingC, val tc: TransformC, val optional: OptionalCameraCM) extends ComponentMap

class CameraS(mm: MessageManager, val zoomMultiplicator: Float = 1) extends EntitySystem[CameraCM, VariableTimeData]() with WorldCamera {
  import CameraS._
  private val camera = new PerspectiveCamera

  /**
   * Holds one of 0.5, 1.0 or 1.8 once zoomIn or zoomOut has been called. It scales the framed
   * extent, so smaller values bring the camera closer.
   */
  private var zoom: Float = 1.0f

  private var velocityXY = 0.0f
  private var moveSpeedXY = MoveSpeedXY
  private var moveSpeedZ = MoveSpeedZ

  private val shakes = mutable.Set.empty[ScreenShake]
  private var globalMinX: Float = Float.MaxValue
  private var globalMaxX: Float = -Float.MaxValue

  def getInternalCamera: PerspectiveCamera = camera

  def getZoom = zoom
  /**
   * Steps one level toward 0.5: from 1.8 to 1.0, and from anything else to 0.5. The exact float
   * comparison works because zoom is only ever assigned these literals.
   */
  def zoomIn() = {
    if(zoom == 1.8f) zoom = 1.0f
    else zoom = 0.5f
  }
  def zoomOut() = {
    if(zoom == 0.5f) zoom = 1.0f
    else zoom = 1.8f
  }

  def getVelocityXY = velocityXY

  private val targets = mutable.Set.empty[Target]

  override def onStart(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    mm.consumeAll[ScreenShakeM].foreach(m => shakes.add(new ScreenShake(m.ttl, m.ttl, m.intensity, m.position, m.t)))
    mm.consumeAll[SetMovementSpeedM].foreach(m => {
      moveSpeedXY = m.moveXY
      moveSpeedZ = m.moveZ
    })
    mm.consumeAllGetLatest[ForceCameraPositionM].foreach(m => {
      camera.position.x = m.pos.x * Config.PixelPerMeter
      camera.position.y = m.pos.y * Config.PixelPerMeter
      camera.update()
    })

    // Resets to unbounded each frame, so the X range is only limited when a MapBorderC entity
    // exists; the left flag picks the side.
    globalMinX = -Float.MaxValue
    globalMaxX = Float.MaxValue
    cf.getAllEntities[MapBorderC].foreach(e => {
      val x = e.comp[TransformC].position.x * Config.PixelPerMeter
      if(e.comp[MapBorderC].left)
        globalMinX = x
      else
        globalMaxX = x
    })

    // Widens the clamp range by 20 pixels on each side.
    globalMinX -= 20
    globalMaxX += 20

    // Targets are rebuilt every frame by updateEntity, so the previous frame's targets must be
    // dropped first.
    targets.clear()
  }

  /**
   * Returns the visible width and height in pixels of the plane at zOffset meters. It works out
   * (distance to that plane) × tan(FOV/2) as half the height, then doubles it and multiplies the
   * width by the screen aspect ratio.
   */
  def getExtend(zOffset: Float = 0): Vector2 = {
    val z = tan(camera.fieldOfView * MathUtils.degreesToRadians / 2).toFloat * camera.near
    val x = (camera.position.z - camera.near - zOffset * Config.PixelPerMeter) * z / camera.near + z
    new Vector2((x * 2) * (Gdx.graphics.getWidth.toFloat / Gdx.graphics.getHeight.toFloat), x * 2)
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: CameraCM): Unit = {
    if(cm.c.active) {
      val vl = cm.tc.linearVelocity.len()

      // At speeds of 4 or more, framing tightens with velocity. For example, vl = 40 gives 1 − (10
      // − 1)/30 = 0.7, and vl = 100 would give 0.2, which is clamped to 0.6.
      var targetZoom = if (vl < 4 || !cm.c.sensitiveToVelocity) 1 else max(0.6f, 1 - ((vl / 4 - 1) / 30))
      targetZoom *= zoomMultiplicator

      val targetPos = new Vector2((cm.tc.position.x + cm.c.posOffset.x) * Config.PixelPerMeter, (cm.tc.position.y + cm.c.posOffset.y) * Config.PixelPerMeter)
      // Leads the camera ahead of the entity by 6 pixels per unit of velocity.
      targetPos.x += cm.tc.linearVelocity.x * 6
      targetPos.y += cm.tc.linearVelocity.y * 6

      // For a living, enabled hero, this shifts the framing a third of the rope length along the
      // aim direction. The zoom² factor makes the shift smaller when zoomed in.
      if (cm.optional.hc != null && cm.optional.c != null && cm.optional.h != null && cm.optional.h.sm.isActive("living") && cm.optional.c.enabled) {
        targetPos.x += cos(cm.optional.c.shootDir) * cm.optional.hc.maxRopeLength * Config.PixelPerMeter / 3 * zoom * zoom
        targetPos.y += sin(cm.optional.c.shootDir) * cm.optional.hc.maxRopeLength * Config.PixelPerMeter / 3 * zoom * zoom
      }

      targets += ((targetPos, targetZoom, cm.c.innerRadius, cm.c.hard, cm.c.greedy))

    }
  }

  override def onEnd(dt: VariableTimeData, cf: ComponentFinder): Unit = {
    val currentPos = new Vector2(camera.position.x, camera.position.y)

    // Counts down each shake by the frame time and removes it once its ttl reaches zero or below.
    shakes.retain(ss => {
      ss.ttl -= dt.dt
      ss.ttl > 0
    })
    val shakeFactor = shakes.toSeq.map(ss => {
      val base = ss.t match {
        case ScreenShakeTypeDecaying =>
          ss.intensity * EasingUtils.inCubic(ss.ttl / ss.beginTTL)
        case ScreenShakeTypeRising =>
          ss.intensity * (1 - ss.ttl / ss.beginTTL)
        case ScreenShakeTypeConstant =>
          ss.intensity
      }
      val dist2 = ss.position.dst2(currentPos.x / Config.PixelPerMeter, currentPos.y / Config.PixelPerMeter)
      // Weakens the shake with squared distance, in meters, from the camera center. A shake more
      // than √2000 ≈ 44.7 m away adds nothing.
      base * (1 - min(1.0f, dist2 / 2000))
    }).sum

    val shakeX = MathUtils.random(-1.0f, 1.0f) * shakeFactor
    val shakeY = MathUtils.random(-1.0f, 1.0f) * shakeFactor

    val hasGreedy = targets.exists(_._5)

    val hardTargets = targets.collect {
      case t if t._4 => t
    }

    // With any greedy target present, only greedy ones are kept. Otherwise only hard ones are
    // kept, and nearby soft targets are added below.
    val filteredTargets = targets.filter(t => hasGreedy && t._5 || !hasGreedy && t._4)

    // A soft target counts only if some hard target is within 1000 pixels (dst2 < 1,000,000).
    val softTargets = targets.filter(t => !hasGreedy && !t._4 && hardTargets.exists(p => p._1.dst2(t._1) < 1000000))
    val mappedSoftTargets = softTargets.map(t => {
      val nearestHardTarget = hardTargets.minBy(p => p._1.dst2(t._1))
      val dst2 = nearestHardTarget._1.dst2(t._1)
      // The fraction grows with squared distance. A soft target 500 px from its nearest hard
      // target gets 250000 / 1000000 = 0.25, so it is moved 25% of the way toward that hard target
      // and its radius is blended the same way.
      val dstFraction = EasingUtils.linear(dst2 / 1000000)

      val correctedPos = new Vector2(nearestHardTarget._1.x * dstFraction + t._1.x * (1 - dstFraction), nearestHardTarget._1.y * dstFraction + t._1.y * (1 - dstFraction))
      val correctedInnerRadius = nearestHardTarget._3 * dstFraction + t._3 * (1 - dstFraction)

      (correctedPos, t._2, correctedInnerRadius, false, false)
    })

    val finalTargets = filteredTargets ++ mappedSoftTargets

    if(finalTargets.nonEmpty) {
      // Each target adds a margin of innerRadius meters in pixels, divided by its zoom level. A
      // zoom level of 0.6 therefore widens the margin by about 1.67×.
      var maxX = finalTargets.map(f => f._1.x + 1.0f * f._3 * Config.PixelPerMeter / f._2).max
      var minX = finalTargets.map(f => f._1.x - 1.0f * f._3 * Config.PixelPerMeter / f._2).min

      val maxY = finalTargets.map(f => f._1.y + 1.0f * f._3 * Config.PixelPerMeter / f._2).max
      val minY = finalTargets.map(f => f._1.y - 1.0f * f._3 * Config.PixelPerMeter / f._2).min

      // Shifts the whole box right if it starts left of the left border, then left if it ends past
      // the right border. When the box is wider than the allowed range, the right border wins.
      val xMinDiff = globalMinX - minX
      if(xMinDiff > 0) {
        minX += xMinDiff
        maxX += xMinDiff
      }

      val xMaxDiff = globalMaxX - maxX
      if(xMaxDiff < 0) {
        minX += xMaxDiff
        maxX += xMaxDiff
      }

      val targetPos = new Vector2((maxX + minX) / 2, (maxY + minY) / 2)

      val xDiff = maxX - minX
      val yDiff = maxY - minY

      // Exponential smoothing: each frame the camera closes dt × speed of the gap. For example, at
      // dt = 1/60 and the default 2.3, that is about 3.8%.
      val moveFractionXY = dt.dt * moveSpeedXY
      val moveFractionZ = dt.dt * moveSpeedZ

      val finalTargetPosX = targetPos.x * moveFractionXY + currentPos.x * (1-moveFractionXY)
      val finalTargetPosY = targetPos.y * moveFractionXY + currentPos.y * (1-moveFractionXY)

      // Holds the distance to the unsmoothed target rather than the distance actually moved this
      // frame.
      velocityXY = targetPos.dst(currentPos)

      camera.near = NEAR
      camera.far = FAR
      camera.fieldOfView = FOV
      camera.viewportHeight = Gdx.graphics.getHeight
      camera.viewportWidth = Gdx.graphics.getWidth

      // z is half the view height at the near plane. x is half the box's size in height terms,
      // scaled by zoom. Then near + y equals x·near/z, the distance at which that half-height just
      // fills the field of view.
      val z = tan(camera.fieldOfView * MathUtils.degreesToRadians / 2).toFloat * camera.near
      val x = (max(xDiff * (Gdx.graphics.getHeight.toFloat / Gdx.graphics.getWidth.toFloat), yDiff) / 2) * zoom
      val y = ((x - z) * camera.near / z)

      camera.position.z = (camera.near + y) * moveFractionZ + camera.position.z * (1-moveFractionZ)
      camera.position.x = finalTargetPosX + shakeX
      // Keeps the smoothed center at a height of at least 200 pixels before the shake offset is
      // added.
      camera.position.y = max(200, finalTargetPosY) + shakeY

      // Aims at a point randomly jittered within the shake range, so shaking also tilts the view
      // slightly.
      camera.lookAt(camera.position.x + random(-shakeX, shakeX), camera.position.y + random(-shakeY, shakeY), 0)

      camera.up.set(0, 1, 0)
      camera.update()
    } else { // No targets!
      camera.near = NEAR
      camera.far = FAR
      camera.fieldOfView = FOV

      camera.viewportHeight = Gdx.graphics.getHeight
      camera.viewportWidth = Gdx.graphics.getWidth
      // Without targets, only the height is reset to a fixed value; X and Y stay where they were.
      camera.position.z = 32 * 7

      camera.lookAt(camera.position.x, camera.position.y, 0)
      camera.update()
    }
  }

  override def unproject(screenPosition: Vector2): Vector2 = {
    // Turns the camera's distance to the z = 0 plane into the projection's nonlinear window depth.
    // This gives 0 at NEAR and 1 at FAR, so unprojecting lands on that plane, and the result is
    // returned in meters.
    val zNonLinear = (1 / camera.position.z - 1 / NEAR) / (1 / FAR - 1 / NEAR)
    val v3 = camera.unproject(new Vector3(screenPosition.x, screenPosition.y, zNonLinear))
    new Vector2(v3.x / Config.PixelPerMeter, v3.y / Config.PixelPerMeter)
  }

  override def unproject(screenX: Float, screenY: Float, screenZ: Float): Vector2 = {
    // Same as above, but for the plane at world height screenZ.
    val zNonLinear = (1 / (camera.position.z - screenZ) - 1 / NEAR) / (1 / FAR - 1 / NEAR)
    val v3 = camera.unproject(new Vector3(screenX, screenY, zNonLinear))
    new Vector2(v3.x / Config.PixelPerMeter, v3.y / Config.PixelPerMeter)
  }

  /**
   * Reused by project as a scratch vector, so calls to project share this buffer.
   */
  private val unprojectVecTmp = new Vector3(0, 0, 0)

  /**
    * Projects a world position to screen coordinates
    */
  override def project(worldPosition: Vector2): Vector2 = {
    unprojectVecTmp.x = worldPosition.x * Config.PixelPerMeter
    unprojectVecTmp.y = worldPosition.y * Config.PixelPerMeter
    // Projects the point as lying at world z = 1 rather than at 0.
    unprojectVecTmp.z = 1
    val r = camera.project(unprojectVecTmp)
    new Vector2(r.x, r.y)
  }

  override def projectionMatrix: Matrix4 = camera.projection

  override def combinedMatrix: Matrix4 = camera.combined

  override def viewMatrix: Matrix4 = camera.view

  /**
   * Returns a copy, so callers cannot move the camera through it.
   */
  override def position: Vector3 = new Vector3(camera.position.x, camera.position.y, camera.position.z)
}
