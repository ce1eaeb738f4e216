/*
 * Spawns foam where ground bodies reach the surface. For bodies low enough and in view, points
 * across their rotated horizontal extent that fall inside the body polygon at height 5 are cached,
 * at most every 0.4 seconds. Each frame these points may spawn pooled particles. Every live
 * particle drifts, fades and is drawn, then goes back to the pool when its lifetime ends.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.{MathUtils, Vector3}
import com.badlogic.gdx.utils.Pool
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.{MU, PolygonUtils, Vector2R}
import rendering.DepthRenderTarget
import utils.Implicits._

class SurfaceFoamRenderS(depthRT: DepthRenderTarget) extends EntityRenderSubSystem[SurfaceFoamRenderCM] {
  

  private val particlePool: Pool[SurfaceFoamParticle] = new Pool[SurfaceFoamParticle]() {
    override def newObject(): SurfaceFoamParticle = new SurfaceFoamParticle()
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  private def isInFrustum(camera : Camera, cm : SurfaceFoamRenderCM) = {
    // The sphere centre is the body position in pixels plus the polygon centre; tmp is reused
    // scratch space.
    tmp.set(cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter, 0.01f)
    tmp.add(cm.poly.center)
    camera.frustum.sphereInFrustum(tmp, cm.poly.radius)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SurfaceFoamRenderCM): Boolean = {
    // A cheap pre-check with the unrotated half height; updateEntity repeats it with the rotated
    // extent against 5.
    cm.tc.position.y - cm.sc.size.y / 2 < 10 && isInFrustum(camera.getInternalCamera, cm)
  }

  private val tmp = new Vector3()

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SurfaceFoamRenderCM, pass: Int): Boolean = {

    // axis-aligned extent of the rotated body
    val as = MathUtils.sin(cm.tc.angle)
    val ac = MathUtils.cos(cm.tc.angle)
    // Example: a 4×2 body at 90° gives sx 2 and sy 4.
    val sx = 2 * (Math.abs(cm.sc.size.x / 2 * ac) + Math.abs(cm.sc.size.y / 2 * as))
    val sy = 2 * (Math.abs(cm.sc.size.x / 2 * as) + Math.abs(cm.sc.size.y / 2 * ac))
    val testSurfaceY = 5f

    cm.lastPositionUpdate += dt.dt

    if (cm.tc.position.y - sy/2 < testSurfaceY) {
      if (cm.lastPositionUpdate > 0.4f) {
        cm.foamPositions = List()
        // Two samples per meter, at least one; the inclusive loop adds an end point, so sx 3 gives
        // 7 points.
        val numTestPoints = Math.max(1, (sx * 2).toInt)

        for (i <- 0 to numTestPoints) {
          val fraction = i / numTestPoints.toFloat
          val x = cm.tc.position.x - sx/2 + fraction * sx
          val lx = x - cm.tc.position.x
          val ly = testSurfaceY - cm.tc.position.y
          // Rotates the offset to the surface point by -angle into the body's local frame, so it
          // can be tested against fullVertices.
          val lrx: Float = MathUtils.cos(-cm.tc.angle) * lx + MathUtils.cos(-cm.tc.angle + MathUtils.PI/2) * ly
          val lry: Float = MathUtils.sin(-cm.tc.angle) * lx + MathUtils.sin(-cm.tc.angle + MathUtils.PI/2) * ly
          val isIn = PolygonUtils.pointInPolygon(lrx, lry, cm.poly.fullVertices)
          // Foam height comes from the rendered surface at this x, not from testSurfaceY.
          val yCorrected = SurfaceRenderS.getHeight(x * Config.PixelPerMeter + 100, 0, dt.tick) - 4
          if (isIn) cm.foamPositions :+= new Vector2R(x * Config.PixelPerMeter, yCorrected)
        }
        cm.lastPositionUpdate = 0
      }
    } else cm.foamPositions = List()

    for (fp <- cm.foamPositions) {
      // Each point has a 3% chance per frame if the body moves or the point lies above y 30, and
      // none otherwise.
      val randThreshold: Float = (if (cm.mc.isMoving) 0.03f else if (fp.y > 30) 0.03f else 0f)
      val rand = if (MathUtils.random() < randThreshold) true else false

      if (rand) {
        val p = particlePool.obtain()
        p.position.set(fp)
        p.ttl = 0.8f
        cm.activeParticles += p
      }
    }

    cm.activeParticles = cm.activeParticles.filter(p => {
      // hashCode modulo 2π gives each particle a fixed angle in (-2π, 2π), so it keeps one
      // direction; vy is always upward.
      val index = p.hashCode() % MathUtils.PI2
      val vx = MathUtils.cos(index) * 20 * dt.dt
      val vy = Math.abs(MathUtils.sin(index)) * 20 * dt.dt + 0.1f
      p.position.x += vx
      p.position.y += vy
      val fraction = p.ttl / 0.8f
      val alpha: Float = if (fraction > 0.6f) MU.mapRange(fraction, 0f, 1f, 1f, 0.6f) else MU.mapRange(fraction, 1f, 0f, 0.6f, 0f)
      val colorFraction: Float = Math.abs(p.hashCode() / 1000f % 1)

      p.decal.get.setColor(0.8f + 0.2f * colorFraction ,0.5f + 0.5f * colorFraction,1,alpha)
      p.decal.get.setScale(0.05f * alpha * index)
      p.decal.get.setPosition(p.position.x, p.position.y, 30)
      db.add(p.decal.get)

      // Ttl drops after drawing, so an expiring particle is drawn once more before it is freed and
      // filtered out.
      p.ttl -= dt.dt
      val isAlive = p.ttl > 0
      if (!isAlive) particlePool.free(p)
      isAlive
    })

    false
  }
}
