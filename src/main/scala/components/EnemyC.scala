/*
 * Marks an entity as an enemy with an alive flag, a show-indicator choice and an idle or
 * aggressive indicator setting. Only alive is sent over the network, applied from it and
 * corrected. The other two fields stay local and are copied only for simulation. On local
 * reconciliation, the client strategy forces the latest received alive value into the component
 * and into the stored snapshots from a given tick.
 */
package components

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.utils.Tick
import ecs.{Component, Entity, EntityID}
import network.NetworkComponentData
import simulation.SnapshotManagerS

/**
 * Plain marker type; its two values are the singleton objects below.
 */
class EnemyIndicatorSetting
object IdleEnemyIndicatorSetting extends EnemyIndicatorSetting
object AggressiveEnemyIndicatorSetting extends EnemyIndicatorSetting

class EnemyC(var alive : Boolean, val showIndicator : Boolean, var indicatorSetting : EnemyIndicatorSetting)
  extends Component with Simulatable[EnemyC] with Networkable[NetworkEnemyData] {

  override def copyForSimulation(): EnemyC = new EnemyC(alive, showIndicator, indicatorSetting)

  override def update(from: NetworkEnemyData): Unit = alive = from.alive
  override def correctTowards(other: Entity, easingFactor: Float): Unit = for(that <- other.compOption[EnemyC]) {
    alive = that.alive
  }
  override def toNetworkData(): NetworkEnemyData = NetworkEnemyData(alive)
}
case class NetworkEnemyData(
  alive : Boolean
) extends NetworkComponentData {
  def this(other : NetworkEnemyData) = this(other.alive)
  def this() = this(false)
  
  type ND = NetworkEnemyData
  type PS = ClientNetworkEnemyStrategy
  protected def c = classOf[NetworkEnemyData]
}

class ClientNetworkEnemyStrategy extends ClientNetworkStrategy[NetworkEnemyData, EnemyC] {
  protected def hasSameData(tc: EnemyC): Option[String] = {
    val same = tc.alive == getLatest.data.alive
    if (same) None else Some("TODO")
  }
  /**
   * Writes the latest alive value into uec, then rewrites each snapshot from fromTick through
   * updateSnapshots, and returns true.
   */
  override def localReconciliation(cec: EnemyC, uec: EnemyC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    uec.alive = getLatest.data.alive
    updateSnapshots(entityID, fromTick, sm, { tc =>
      tc.alive = getLatest.data.alive
    })
    true
  }

  def create() = new ClientNetworkEnemyStrategy
  val executor = new IntermediateEnemyExecutor
}

class IntermediateEnemyExecutor extends SimpleIntermediateExecutor[NetworkEnemyData] {
  def createComponent(): Component = {
    // Network data carries only alive, so the indicator is hidden and set to idle.
    val hc = new EnemyC(data.data.alive, showIndicator = false, IdleEnemyIndicatorSetting)
    hc
  }
}
