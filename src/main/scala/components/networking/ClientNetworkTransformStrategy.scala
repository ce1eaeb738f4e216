/*
 * Client-side strategy that compares the latest received transform snapshot with a local
 * TransformC and can hand mismatches to an optional LocalReconciliationTransform. The comparison
 * uses four tolerances from Config. Reconciliation is delegated entirely and reports false when
 * none is configured. Snapshot data comes from getLatest, and in-between transforms are built by
 * an IntermediateTransformExecutor.
 */
package components.networking

import components.TransformC
import config.Config
import ecs.EntityID
import ecs.utils.Tick
import zenrelia.math.MU
import simulation.SnapshotManagerS

// Client
class ClientNetworkTransformStrategy(val localReconciliation: Option[LocalReconciliationTransform] = None) extends ClientNetworkStrategy[NetworkTransformData, TransformC] {
  override val executor = new IntermediateTransformExecutor

  override def hasSameData(tc: TransformC): Option[String] = {
    val data = getLatest.data
    val angleDiff = Math.abs(MU.getSignedAngleDist(data.angle, tc.angle))
    // Position and velocity differences are Manhattan sums: for example, (1,2) against (1.5,1)
    // gives 0.5 + 1 = 1.5.
    val positionDiff = Math.abs(data.position.x - tc.position.x) + Math.abs(data.position.y - tc.position.y)
    val angularVDiff = Math.abs(data.angularVelocity - tc.angularVelocity)
    val VDiff = Math.abs(data.linearVelocity.x - tc.linearVelocity.x) + Math.abs(data.linearVelocity.y - tc.linearVelocity.y)

    var posD, angleD, angularVD, VD = false
    posD = positionDiff <= Config.MinPositionDisparity
    angleD = angleDiff <= Config.MinAngleDisparity
    angularVD = angularVDiff <= Config.MinAngularVelocityDisparity
    VD = VDiff <= Config.MinLinearVelocityDisparity

    val hasSameData = posD && angleD && angularVD && VD
    if (hasSameData) {
      None
    } else {
      // Only the failing quantities are listed, each followed by a space, so a mismatch in angle
      // alone yields just the angle text.
      val retStr = (if (angleD) "" else "Angle disparity: " + angleDiff + " ") +
        (if (angularVD) "" else "Angular velocity disparity: " + angularVDiff + " " + s"Current: ${data.angularVelocity}, should be: ${tc.angularVelocity}" + " ") +
        (if (posD) "" else "Position disparity: " + positionDiff + " " + s"Current: ${data.position}, should be: ${tc.position}" + " ") +
        (if (VD) "" else "Velocity disparity: " + VDiff + " " + s"Current: ${data.linearVelocity}, should be: ${tc.linearVelocity}" + " ")
      Some(retStr)
    }
  }

  override def localReconciliation(cec: TransformC, uec: TransformC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    // Passes this strategy in so the reconciler can rewrite the stored snapshots from fromTick
    // onward.
    localReconciliation.fold(false)(lr => lr.localReconciliation(this, getLatest.data, cec, uec, entityID, fromTick, sm))
  }

  override def create(): ClientNetworkTransformStrategy = new ClientNetworkTransformStrategy
}
