/*
 * Corrects a predicted entity toward authoritative data when the error is small, instead of doing
 * a full rollback. It measures how far the replayed transform is from the snapshot data and
 * rejects the case when the position or angle error exceeds its caps. Otherwise it shifts the
 * current transform and each stored snapshot from fromTick by the same offset, one quantity at a
 * time.
 */
package components.networking

import com.badlogic.gdx.math.Vector2
import components.TransformC
import config.Config
import ecs.EntityID
import ecs.utils.Tick
import zenrelia.math.{MU, Vector2R}
import simulation.SnapshotManagerS

case class LocalReconciliationTransform(maxPositionDiff: Float = 0.01f, maxAngleDiff: Float = 0.001f) {
  def localReconciliation(strategy: ClientNetworkTransformStrategy,data: NetworkTransformData, tc: TransformC, uec: TransformC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    // data is past position, tc is replayed position, uec is current position,
    // so to set the corrected current position we have to add the result of the c replay to u

    // get diff of data and tc
    val angleDiff = Math.abs(MU.getSignedAngleDist(data.angle, tc.angle))
    val positionDiff = Math.abs(data.position.x - tc.position.x) + Math.abs(data.position.y - tc.position.y)
    val angularVDiff = Math.abs(data.angularVelocity - tc.angularVelocity)
    val VDiff = Math.abs(data.linearVelocity.x - tc.linearVelocity.x) + Math.abs(data.linearVelocity.y - tc.linearVelocity.y)

    // Only position and angle are capped, so velocity errors of any size are still corrected.
    // Returning false here leaves uec and the snapshots untouched.
    if (positionDiff > maxPositionDiff) return false
    if (angleDiff > maxAngleDiff) return false

    var posD, angleD, angularVD, VD = false
    posD = positionDiff <= Config.MinPositionDisparity
    angleD = angleDiff <= Config.MinAngleDisparity
    angularVD = angularVDiff <= Config.MinAngularVelocityDisparity
    VD = VDiff <= Config.MinLinearVelocityDisparity
    // correction
    val correctionFactor = 1f
    // position correction
    if (!posD) {
      val diff = new Vector2(data.position.x - tc.position.x, data.position.y - tc.position.y)
      // With correctionFactor 1 the full offset is applied. For example, data x 1.000 and replayed
      // x 0.995 move a current x of 3.0 to 3.005, provided 0.005 exceeds MinPositionDisparity.
      val correctedPos = new Vector2(uec.position.x + diff.x * correctionFactor, uec.position.y + diff.y * correctionFactor)
      uec.setTransform(correctedPos, uec.angle)

      // The same offset is applied to each stored snapshot, so later replays start from the
      // corrected state.
      strategy.updateSnapshots(entityID, fromTick, sm, tc => tc.setTransform(new Vector2(tc.position.x + diff.x * correctionFactor, tc.position.y + diff.y * correctionFactor), tc.angle))
      posD = true
    }
    // velocity correction
    if (!VD) {
      val diff = new Vector2(data.linearVelocity.x - tc.linearVelocity.x, data.linearVelocity.y - tc.linearVelocity.y)
      // Adds to the component's velocity vector in place, then writes it back through
      // setLinearVelocity.
      uec.linearVelocity.add(diff.x * correctionFactor, diff.y * correctionFactor)
      uec.setLinearVelocity(uec.linearVelocity)

      strategy.updateSnapshots(entityID, fromTick, sm, tc => tc.setLinearVelocity(new Vector2R(tc.linearVelocity.x + diff.x * correctionFactor, tc.linearVelocity.y + diff.y * correctionFactor)))
      VD = true
    }
    // angle correction
    if (!angleD) {
      val diff = MU.getSignedAngleDist(data.angle, tc.angle)
      // The angle is clamped after the shift so it stays in the range that MU.clampAngle keeps.
      val a = MU.clampAngle(uec.angle + diff * correctionFactor)
      uec.setTransform(uec.position, a)

      strategy.updateSnapshots(entityID, fromTick, sm, tc => tc.setTransform(tc.position, MU.clampAngle(tc.angle + diff * correctionFactor)))
      angleD = true
    }
    // angular V correction
    if (!angularVD) {
      val diff = data.angularVelocity - tc.angularVelocity
      uec.setAngularVelocity(uec.angularVelocity + diff * correctionFactor)

      strategy.updateSnapshots(entityID, fromTick, sm, tc => tc.setAngularVelocity(tc.angularVelocity + diff * correctionFactor))
      angularVD = true
    }

    // True means the error was within the caps, whether or not any quantity needed correcting.
    true
  }
}
