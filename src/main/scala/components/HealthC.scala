/*
 * Keeps an entity's health as a float, plus queues of hurt and heal requests, and moves that value
 * between simulation copies and network messages. toNetworkData and update carry health out to and
 * back in from NetworkHealthData. On the client, the strategy compares the latest received value
 * with the local one and, on mismatch, shifts the local components and stored snapshots by the
 * difference.
 */
package components

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.utils.Tick
import ecs.{Component, Entity, EntityID}
import network.NetworkComponentData
import simulation.SnapshotManagerS

object HealthC {
  case class HurtInfo(amount: Float, source: Long, debounce: Tick = new Tick(30), ignoreInvincibility: Boolean = false, visualEffects: Boolean = true)
  case class HealInfo(amount: Float)
}

class HealthC(var _health: Float, var hurtQueue: List[HealthC.HurtInfo] = Nil, var healQueue: List[HealthC.HealInfo] = Nil) extends Component with Simulatable[HealthC] with Networkable[NetworkHealthData] {
  /**
   * Fixed when the instance is built, so a copy from copyForSimulation takes the current health as
   * its baseHealth.
   */
  val baseHealth: Float = _health

  override def copyForSimulation(): HealthC = {
    new HealthC(_health, hurtQueue, healQueue)
  }

  override def update(from: NetworkHealthData): Unit = {
    _health = from.health
  }

  def correctTowards(other: Entity, easingFactor: Float): Unit = {
    // Takes the other health outright; an entity without HealthC leaves this one unchanged.
    other.compOption[HealthC].foreach(hc => _health = hc._health)
  }

  override def toNetworkData(): NetworkHealthData = new NetworkHealthData(_health)
}

case class NetworkHealthData(health: Float) extends NetworkComponentData {
  type ND = NetworkHealthData
  type PS = ClientNetworkHealthStrategy
  override protected def c: Class[NetworkHealthData] = classOf[NetworkHealthData]

  def this(other: NetworkHealthData) = this(other.health)
  def this() = this(0f)
}

class ClientNetworkHealthStrategy() extends ClientNetworkStrategy[NetworkHealthData, HealthC] {
  override protected def hasSameData(tc: HealthC): Option[String] = {
    val data = getLatest.data

    val same = tc._health == data.health

    if (same) {
      None
    } else {
      Some("TODO")
    }
  }

  override protected def localReconciliation(cec: HealthC, uec: HealthC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    val data = getLatest.data
    // Example: received 80, cec holds 90, so diff is -10; uec and each snapshot updated from
    // fromTick drop by 10.
    val diff = data.health - cec._health
    uec._health += diff
    updateSnapshots(entityID, fromTick, sm, (tc: HealthC) => tc._health += diff)
    true
  }

  override def create() = new ClientNetworkHealthStrategy

  override val executor: IntermediateHealthExecutor = new IntermediateHealthExecutor
}

class IntermediateHealthExecutor extends SimpleIntermediateExecutor[NetworkHealthData] {
  override def createComponent(): Component = {
    new HealthC(data.data.health)
  }
}
