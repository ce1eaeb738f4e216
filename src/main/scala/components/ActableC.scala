/*
 * Component that records which entity is acting on this one and whether acting is allowed at all,
 * kept in step between simulation copies and network updates. Across this code an entity id value
 * of -1 stands for no actor. NetworkActableData carries both fields. The client strategy compares
 * a component against the latest received data. The executor builds a fresh component from that
 * data.
 */
package components

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import ecs.utils.EntityRef
import ecs.{Component, EntityID, Entity}
import network.NetworkComponentData
import components.traits.{Networkable, Simulatable}

class ActableC extends Component with Simulatable[ActableC] with Networkable[NetworkActableData] {

  val actedUponBy: EntityRef = new EntityRef
  var canBeActedUpon: Boolean = true

  override def copyForSimulation(): ActableC = {
    val copy = new ActableC()
    // Sets the reference only when set, so an unset source yields an unset copy.
    if (actedUponBy.isSet) copy.actedUponBy.set(actedUponBy.getEntityID)
    copy.canBeActedUpon = canBeActedUpon
    copy
  }

  // TODO: can easing be used here?
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    // Values are copied outright; easingFactor is not applied.
    other.compOption[ActableC] foreach { other =>

      // An id value of -1 clears the reference instead of pointing at entity -1.
      if (other.actedUponBy.getEntityID.value != -1) actedUponBy.set(other.actedUponBy.getEntityID)
      else actedUponBy.unset()

      canBeActedUpon = other.canBeActedUpon
    }
  }

  override def update(from: NetworkActableData): Unit = {
    // Same convention as correctTowards: -1 means no actor.
    if (from.actedUponBy.value != -1) actedUponBy.set(from.actedUponBy)
    else actedUponBy.unset()
    canBeActedUpon = from.canBeActedUpon
  }

  override def toNetworkData(): NetworkActableData = NetworkActableData(actedUponBy.getEntityID, canBeActedUpon)
}

/**
  * @param actedUponBy The entity that is acting on this entity
  * @param canBeActedUpon Whether this entity can be acted upon at all (by anyone)
  */
case class NetworkActableData(actedUponBy: EntityID, canBeActedUpon: Boolean) extends NetworkComponentData {
  type ND = NetworkActableData
  type PS = ClientNetworkActableStrategy
  protected def c = classOf[NetworkActableData]

  def this(other: NetworkActableData) = this(other.actedUponBy, other.canBeActedUpon)
  /**
   * The no-argument form gives id -1, meaning no actor, and disallows acting.
   */
  def this() = this(EntityID(-1), false)
}

class ClientNetworkActableStrategy extends ClientNetworkStrategy[NetworkActableData, ActableC] {

  protected def hasSameData(tc: ActableC): Option[String] = {
      // Compares with the latest received data: None when both fields match, otherwise Some with a
      // placeholder message.
      val same = tc.actedUponBy.getEntityID == getLatest.data.actedUponBy &&
        tc.canBeActedUpon == getLatest.data.canBeActedUpon
      if (same) None else Some("TODO")
  }

  val executor: IntermediateActableExecutor = new IntermediateActableExecutor
  protected def create(): ClientNetworkActableStrategy = new ClientNetworkActableStrategy
}

class IntermediateActableExecutor extends SimpleIntermediateExecutor[NetworkActableData]{
  def createComponent(): Component = {
    val hc = new ActableC
    hc.actedUponBy.setUnset(data.data.actedUponBy)
    hc.canBeActedUpon = data.data.canBeActedUpon
    hc
  }
}
