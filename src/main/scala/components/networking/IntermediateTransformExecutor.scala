/*
 * Produces in-between transforms for networked entities from prediction snapshots. One executor
 * keeps mutable scratch values for position, angle and the two velocities. Setup seeds them from a
 * snapshot, interpolate or extrapolate then adjusts them, and createComponent turns the current
 * values into a new TransformC. Interpolate only writes fields that differ between its two
 * snapshots, so values left by setup or an earlier call carry over.
 */
package components.networking

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef
import components.TransformC
import config.Config
import ecs.Component
import ecs.utils.Tick
import zenrelia.math.Interpolation
import utils.Implicits._

class IntermediateTransformExecutor extends IntermediateExecutor[NetworkTransformData] {

  private val intPos = new Vector2
  private var intAngle: Float = 0
  private val intVel = new Vector2
  private var intAngularV: Float = 0

  override def setup(data: PredictionDataWrapper[NetworkTransformData]) = {
    intPos.set(data.data.position)
    intAngle = data.data.angle
    intVel.set(data.data.linearVelocity)
    intAngularV = data.data.angularVelocity
  }

  override def createComponent(): Component = {
    val bd = new BodyDef
    bd.position.set(intPos)
    bd.angle = intAngle
    bd.angularVelocity = intAngularV
    bd.linearVelocity.set(intVel)
    val transform = new TransformC(bd, null, hasAngle = true, hasVelocity = true)
    transform
  }

  override def interpolate(sa: PredictionDataWrapper[NetworkTransformData], sb: PredictionDataWrapper[NetworkTransformData], fraction: Float, multiplicator: Float): Unit = {
    if (sa.data.position.x != sb.data.position.x)
      // Uses a Hermite curve over 0..1 with the velocities, scaled by multiplicator, as tangents,
      // so the path follows each snapshot's motion at its ends.
      intPos.x = Interpolation.hermite(sa.data.position.x, sb.data.position.x, sa.data.linearVelocity.x * multiplicator, sb.data.linearVelocity.x * multiplicator, fraction, 0, 1)
    if (sa.data.position.y != sb.data.position.y)
      intPos.y = Interpolation.hermite(sa.data.position.y, sb.data.position.y, sa.data.linearVelocity.y * multiplicator, sb.data.linearVelocity.y * multiplicator, fraction, 0, 1)

    if (sa.data.angle != sb.data.angle) {
      val ra = new Vector2(MathUtils.cos(sa.data.angle), MathUtils.sin(sa.data.angle))
      val rb = new Vector2(MathUtils.cos(sb.data.angle), MathUtils.sin(sb.data.angle))
      // Blends unit direction vectors rather than raw angles: 0 and π/2 at fraction 0.5 give
      // (0.5,0.5), whose angle is π/4.
      val rInt = new Vector2(ra.x * (1 - fraction) + rb.x * fraction, ra.y * (1 - fraction) + rb.y * fraction)
      intAngle = rInt.angleRad()
    }

    if (sa.data.angularVelocity != sb.data.angularVelocity)
      intAngularV = sa.data.angularVelocity * (1 - fraction) + sb.data.angularVelocity * fraction
  }

  override def extrapolate(snapshotBehind: PredictionDataWrapper[NetworkTransformData], extrapolationTicks: Tick): Unit = {
    intPos.set(snapshotBehind.data.position)
    intAngle = snapshotBehind.data.angle
    intVel.set(snapshotBehind.data.linearVelocity)
    // Takes explicit Euler steps with constant velocity. With zero ticks the loop is skipped and
    // the pose equals the snapshot.
    for (_ <- 0L until extrapolationTicks.value) {

      val tmpNV: Vector2 = new Vector2(intVel)
      intVel.x = tmpNV.x
      intVel.y = tmpNV.y
      intPos.x += intVel.x * Config.FixedDT
      intPos.y += intVel.y * Config.FixedDT
      intAngle += snapshotBehind.data.angularVelocity * Config.FixedDT
    }

  }
}
