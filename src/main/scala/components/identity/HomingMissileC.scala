/*
 * Models a homing missile as a persistent hero sensor plus a time-to-live tick, and syncs both
 * over the network as a hero ID and a tick. The component can be copied for client prediction,
 * eased towards another entity's missile state, or overwritten from received data. On the client,
 * the strategy checks the latest server data against the predicted component. On a mismatch it
 * rewrites the unsimulated component and the stored snapshots, while the executor builds a fresh
 * missile from received data.
 */
package components.identity

import com.badlogic.gdx.math.Vector2
import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.utils.Tick
import ecs.{Component, Entity, EntityID}
import network.NetworkComponentData
import simulation.SnapshotManagerS
import systems.dorririx.{HeroSensor, PersistentHeroSensor}

class HomingMissileC(val heroSensor: PersistentHeroSensor) extends Component
  with Simulatable[HomingMissileC]
  with Networkable[NetworkHomingMissileData]{

  var ttl: Tick = new Tick(0)
  val initialPosition: Vector2 = new Vector2()

  override def copyForSimulation(): HomingMissileC = {
    val copy = new HomingMissileC(heroSensor.copyWithoutEngine())
    copy.ttl = ttl
    copy
  }

  /**
   * Does nothing if the other entity has no missile component; otherwise the sensor is eased by
   * the factor but ttl snaps straight to the other value.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = other.compOption[HomingMissileC].foreach{o =>
    heroSensor.correctTowards(o.heroSensor, easingFactor)
    ttl = o.ttl
  }

  override def update(from: NetworkHomingMissileData): Unit = {
    heroSensor.setUnset(from.hero)
    ttl = from.ttl
  }

  override def toNetworkData(): NetworkHomingMissileData =
    NetworkHomingMissileData(ttl, heroSensor.getEntityID)

}

case class NetworkHomingMissileData(ttl: Tick, hero: EntityID) extends NetworkComponentData {

  def this(other: NetworkHomingMissileData) = this(other.ttl, other.hero)
  def this() = this(new Tick(0), EntityID(-1))

  type ND = NetworkHomingMissileData
  type PS = ClientNetworkHomingMissileStrategy

  override protected def c: Class[NetworkHomingMissileData] = classOf[NetworkHomingMissileData]
}

class ClientNetworkHomingMissileStrategy extends ClientNetworkStrategy[NetworkHomingMissileData, HomingMissileC] {
  override protected def hasSameData(tc: HomingMissileC): Option[String] = {
    val data = getLatest.data
    val same = tc.heroSensor.getEntityID == data.hero && tc.ttl == data.ttl
    // None means hero ID and ttl both match the latest server data; Some signals a difference.
    if(same) None else Some("TODO")
  }

  override def localReconciliation(cec: HomingMissileC, uec: HomingMissileC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
    val data = getLatest.data

    // Only cec is compared with the server; uec and the snapshots from fromTick are the ones
    // rewritten.
    var hd = cec.heroSensor.getEntityID == data.hero
    var td = cec.ttl == data.ttl

    if(!hd){
      uec.heroSensor.setUnset(data.hero)
      updateSnapshots(entityID, fromTick, sm, _.heroSensor.setUnset(data.hero))
      hd = true
    }

    // shift the ttl of the current state and all later snapshots by the server difference
    if(!td){
      // Example: server ttl 40, predicted 37 gives diff 3, so uec and each later snapshot gain 3
      // ticks, keeping their relative countdown.
      val diff = data.ttl - cec.ttl
      uec.ttl += diff
      updateSnapshots(entityID, fromTick, sm, { hc =>
        hc.ttl += diff
      })
      td = true
    }

    // Both flags are true by here, so this always returns true.
    hd && td
  }

  override def create() = new ClientNetworkHomingMissileStrategy

  override val executor: IntermediateHomingMissileExecutor = new IntermediateHomingMissileExecutor
}

class IntermediateHomingMissileExecutor extends SimpleIntermediateExecutor[NetworkHomingMissileData]{

  override def createComponent(): Component = {
    val s = new PersistentHeroSensor(new HeroSensor(null, 10))
    s.setUnset(data.data.hero)
    val hc = new HomingMissileC(s)
    // Set after construction because the constructor starts ttl at 0.
    hc.ttl = data.data.ttl
    hc
  }
}
