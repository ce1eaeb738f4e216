/*
 * Component holding one active flag, copied into simulations, corrected from other entities and
 * sent over the network. The client strategy reconciles a predicted component with the newest
 * server value and rewrites stored snapshots. The executor creates the component from received
 * data.
 */
package components

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import ecs.utils.Tick
import ecs.{Entity, Component, EntityID}
import network.NetworkComponentData
import components.traits.{Networkable, Simulatable}
import simulation.SnapshotManagerS

class ActiveC(var active: Boolean) extends Component with Simulatable[ActiveC]
    with Networkable[NetworkActiveData] {

  def copyForSimulation(): ActiveC = new ActiveC(active)

  def update(from: NetworkActiveData): Unit = { active = from.active }

  /**
   * The flag is copied as-is; easingFactor has no effect on a Boolean.
   */
  def correctTowards(other: Entity, easingFactor: Float): Unit ={
    other.compOption[ActiveC] foreach { ec=>
      active = ec.active
    }
  }

  def toNetworkData(): NetworkActiveData = NetworkActiveData(active)
}

case class NetworkActiveData(active: Boolean) extends NetworkComponentData {
  def this(other: NetworkActiveData) = this(other.active)
  /**
   * The no-argument form starts inactive.
   */
  def this() = this(false) // TODO: check what really happens on instantiation

  type ND = NetworkActiveData
  type PS = ClientNetworkActiveStrategy
  protected def c = classOf[NetworkActiveData]
}

class ClientNetworkActiveStrategy extends ClientNetworkStrategy[NetworkActiveData, ActiveC] {
  protected def hasSameData(tc: ActiveC): Option[String] = {
    // None means the component already matches the latest received value.
    val same = tc.active == getLatest.data.active
    if (same) None else Some("TODO")
  }
  val executor: IntermediateActiveExecutor = new IntermediateActiveExecutor
  def create() = new ClientNetworkActiveStrategy

  /**
   * If the uncorrected component uec disagrees with the newest server value, it is overwritten.
   * Snapshots from fromTick on are rewritten via updateSnapshots. The result is true in both
   * branches; cec is not read.
   */
  override def localReconciliation(cec: ActiveC, uec: ActiveC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean ={
    // TODO: reapply inputs as well if wrong
    if (uec.active != getLatest.data.active) {
      uec.active = getLatest.data.active
      updateSnapshots(entityID, fromTick, sm, (tc: ActiveC)=>{
        tc.active = getLatest.data.active
      })
    }
    true
  }
}

class IntermediateActiveExecutor extends SimpleIntermediateExecutor[NetworkActiveData] {
  def createComponent(): Component = {
    val hc = new ActiveC(data.data.active)
    hc
  }
}
