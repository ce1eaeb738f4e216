/*
 * Defines an enemy projectile component whose time-to-live is simulated, sent over the network as
 * NetworkEnemyBulletData, and reconciled on the client. When data arrives, the intermediate
 * executor builds the component from the received ttl. The client strategy compares that latest
 * ttl with the local copy and, on mismatch, shifts the unconfirmed copy and stored snapshots by
 * the same difference.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.networking.ClientNetworkStrategy
import components.networking.SimpleIntermediateExecutor
import components.traits.Networkable
import components.traits.Simulatable
import ecs.Component
import ecs.Entity
import ecs.EntityID
import ecs.utils.Tick
import network.NetworkComponentData
import simulation.SnapshotManagerS

class EnemyProjectileC(var ttl: Tick,
                       var damage: Float) extends Component
    with Simulatable[EnemyProjectileC] with Networkable[NetworkEnemyBulletData] {
  /**
   * Neither copied by copyForSimulation nor included in network data; only ttl travels.
   */
  val initialPosition = new Vector2

  def copyForSimulation() = new EnemyProjectileC(ttl, damage)

  def update(from: NetworkEnemyBulletData): Unit = {
    ttl = from.ttl
  }

  /**
   * easingFactor is ignored; ttl snaps straight to the other entity's value.
   */
  def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[EnemyProjectileC].foreach(ec => {
      ttl = ec.ttl
    })
  }

  override def toNetworkData() = new NetworkEnemyBulletData(ttl)
}

case class NetworkEnemyBulletData(ttl: Tick) extends NetworkComponentData {
  def this(other: NetworkEnemyBulletData) = this(ttl = other.ttl)
  def this() = this(new Tick(0L))
  type ND = NetworkEnemyBulletData
  type PS = ClientNetworkEnemyBulletStrategy
  protected def c = classOf[NetworkEnemyBulletData]
}

class IntermediateEnemyBulletExecutor extends SimpleIntermediateExecutor[NetworkEnemyBulletData] {
  override def createComponent(): Component = {
    // Damage is not part of the network data, so client-created projectiles start with zero
    // damage.
    var hc = new EnemyProjectileC(data.data.ttl,
                                  0.0f)
    hc
  }
}

class ClientNetworkEnemyBulletStrategy extends ClientNetworkStrategy[NetworkEnemyBulletData, EnemyProjectileC] {
  val executor = new IntermediateEnemyBulletExecutor()

  override protected def hasSameData(tc: EnemyProjectileC): Option[String] = {
    val data = getLatest.data

    val same = tc.ttl == data.ttl
    // None means the ttls match; any Some marks a mismatch.
    if (same) None else Some("TODO")
  }

  override def localReconciliation(cec: EnemyProjectileC,
                                   uec: EnemyProjectileC,
                                   entityID: EntityID,
                                   fromTick: Tick,
                                   sm: SnapshotManagerS)
  : Boolean = {
    val data = getLatest.data

    if (cec.ttl != data.ttl) {
      // Example: received ttl 30, confirmed ttl 28 gives diff 2, so unconfirmed ttl 25 becomes 27
      // and each snapshot from fromTick gains 2.
      val diff = data.ttl - cec.ttl
      val corrected = uec.ttl + diff
      uec.ttl = corrected

      updateSnapshots(entityID,
                      fromTick,
                      sm,
                      (tc: EnemyProjectileC) => {
                        tc.ttl = tc.ttl + diff
      })
    }

    // Reconciliation is reported as handled on both paths.
    true
  }

  override def create() = new ClientNetworkEnemyBulletStrategy()
}
