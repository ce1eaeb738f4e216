/*
 * Coin component with a collected flag and a hero reference, kept in line with the server. Network
 * data carries both values. The client strategy compares the latest data with the local component
 * and writes any difference into the live component and into snapshots from a given tick on. The
 * executor builds a new CoinC from received data.
 */
package components.identity

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.{Component, Entity, EntityID}
import ecs.utils.{EntityRef, Tick}
import network.NetworkComponentData
import simulation.SnapshotManagerS

class CoinC(var collected: Boolean, val hero: EntityRef = new EntityRef()) extends Component with Simulatable[CoinC] with Networkable[NetworkCoinData]{
  override def copyForSimulation(): CoinC = new CoinC(collected, hero.copyWithoutEngine())

  /**
   * easingFactor is ignored: both values jump straight to the other entity's CoinC, and nothing
   * changes if that entity has none.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[CoinC].foreach(other => {
      hero.setUnset(other.hero.getEntityID)
      collected = other.collected
    })
  }

  override def update(from: NetworkCoinData): Unit = {
    hero.setUnset(from.hero)
    collected = from.collected
  }

  override def toNetworkData(): NetworkCoinData = NetworkCoinData(collected, hero.getEntityID)
}

case class NetworkCoinData(collected: Boolean, hero: EntityID) extends NetworkComponentData {
  override type ND = NetworkCoinData
  override protected def c: Class[NetworkCoinData] = classOf[NetworkCoinData]

  def this(other: NetworkCoinData) = this(other.collected, other.hero)
  /**
   * The no-arg form defaults to not collected and EntityID(-1).
   */
  def this() = this(false, EntityID(-1))

  override type PS = ClientNetworkCoinStrategy
}

class ClientNetworkCoinStrategy extends ClientNetworkStrategy[NetworkCoinData, CoinC] {

  override val executor: IntermediateCoinExecutor = new IntermediateCoinExecutor()

  override protected def hasSameData(tc: CoinC): Option[String] = {
    val same = tc.collected == getLatest.data.collected && tc.hero.getEntityID == getLatest.data.hero
    if(same) {
      None
    } else {
      Some("TODO")
    }
  }

  /**
   * Each field is checked against the latest data on its own; only a differing field is written to
   * uec and to the snapshots from fromTick.
   */
  override def localReconciliation(cec: CoinC, uec: CoinC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {

    val data = getLatest.data
    var hd = cec.hero.getEntityID == data.hero
    var cd = cec.collected == data.collected

    if (!hd) {

      uec.hero.setUnset(data.hero)
      updateSnapshots(entityID, fromTick, sm, tc => tc.hero.setUnset(data.hero))
      hd = true
    }

    if (!cd) {

      uec.collected = data.collected
      updateSnapshots(entityID, fromTick, sm, tc => tc.collected = data.collected)
      cd = true
    }
    // Each flag is set true when it was false, so this is true.
    hd && cd
  }

  override def create(): ClientNetworkCoinStrategy = new ClientNetworkCoinStrategy
}

class IntermediateCoinExecutor extends SimpleIntermediateExecutor[NetworkCoinData] {

  override def createComponent(): Component = {
    // Both values come from the received data, the hero id wrapped in a new EntityRef.
    val hc = new CoinC(data.data.collected, new EntityRef(data.data.hero))
    hc
  }
}
