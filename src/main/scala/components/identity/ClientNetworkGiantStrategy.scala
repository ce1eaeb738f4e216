/*
 * Client-side network strategy for the giant: it checks a local GiantC against the latest received
 * NetworkGiantData, builds components through IntermediateGiantExecutor, and turns down local
 * reconciliation.
 */
package components.identity

import components.networking.ClientNetworkStrategy
import ecs.EntityID
import ecs.utils.Tick
import simulation.SnapshotManagerS

class ClientNetworkGiantStrategy extends ClientNetworkStrategy[NetworkGiantData, GiantC] {

  override val executor = new IntermediateGiantExecutor

  override def hasSameData(tc: GiantC): Option[String] = {
    val data = getLatest.data
    val animationDiff = data.sad.hasSameData(tc.state)
    val stateCorrect = tc.sm.isCorrectData(data.state)
    val same = stateCorrect && animationDiff.isEmpty && tc.left == data.left
    // The report is the animation difference text, or a single space, followed by "State is
    // incorrect" or a space. So a mismatch only in left yields Some of two spaces.
    var str = if(animationDiff.isDefined) animationDiff.get else " "
    str += (if(stateCorrect) " " else "State is incorrect")
    if(same) None else Some(str)
  }

  override def localReconciliation(cec: GiantC, uec: GiantC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = false

  override def create(): ClientNetworkGiantStrategy = {
    new ClientNetworkGiantStrategy
  }

}
