/*
 * Stores an entity's acting state (the target entity reference and acting flags) alongside a
 * sensor fixture and radius, and keeps that state in step between simulation copies and the
 * network. Simulation copies duplicate the flags and the target. Network data carries only the
 * target ID and isActing, with ID -1 meaning no target. The client strategy compares a component
 * against the latest received data. The executor builds a stand-alone component from that data.
 */
package components

import ecs.{Component, Entity, EntityID}
import ecs.utils.EntityRef
import systems._
import network.NetworkComponentData
import components.traits.{Networkable, Simulatable}
import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}

class ActorC(
              val actorSensor : FixtureRef,
              val radius : Float
            ) extends Component with Simulatable[ActorC] with Networkable[NetworkActorData]  {

  def copyForSimulation() = {
    // A new FixtureRef is built from the same fixture ID and index, so the copy does not hold the
    // original's reference object.
    val copy = new ActorC(new FixtureRef(actorSensor.getFixtureID, actorSensor.getFixtureIndex), radius)
    copy.isActing = isActing
    copy.justStartedActing = justStartedActing
    copy.justStoppedActing = justStoppedActing
    // An unset target is not carried over, so the copy's target stays as a freshly constructed
    // EntityRef leaves it.
    if(actingUpon.isSet)
      copy.actingUpon.set(actingUpon.getEntityID)
    copy
  }

  def correctTowards(other : Entity, easingFactor : Float) = for(that <- other.compOption[ActorC]) {
    // ID -1 marks "no target", so the reference is cleared rather than set to -1; the just-started
    // and just-stopped flags are left as they are.
    if(that.actingUpon.getEntityID.value == -1)
      actingUpon.unset()
    else
      actingUpon.set(that.actingUpon.getEntityID)
    isActing = that.isActing
  }

  val actingUpon = new EntityRef
  var isActing = false
  var justStartedActing = false
  var justStoppedActing = false

  def update(from : NetworkActorData): Unit = {
    // Same -1 convention as correctTowards: a received -1 clears the target instead of storing it.
    if(from.actingUpon.value == -1)
      actingUpon.unset()
    else
      actingUpon.set(from.actingUpon)
    isActing = from.isActing
  }

  def toNetworkData(): NetworkActorData = NetworkActorData(actingUpon.getEntityID, isActing)
}

case class NetworkActorData(
                             val actingUpon : EntityID,
                             val isActing : Boolean
                           ) extends NetworkComponentData {
  def this(other : NetworkActorData) = this(other.actingUpon, other.isActing)
  /**
   * The default data has no target (ID -1) and is not acting.
   */
  def this() = this(new EntityID(-1), false)

  type ND = NetworkActorData
  type PS = ClientNetworkActorStrategy
  protected def c = classOf[NetworkActorData]
}

class ClientNetworkActorStrategy extends ClientNetworkStrategy[NetworkActorData, ActorC] {
  protected override def hasSameData(tc: ActorC): Option[String] = {
    // Both the acting flag and the raw target ID must match; any mismatch yields a non-empty
    // result.
    val same = tc.isActing == getLatest.data.isActing && tc.actingUpon.getEntityID.value == getLatest.data.actingUpon.value
    if (same) None else Some("TODO")
  }
  def create() = new ClientNetworkActorStrategy
  val executor = new IntermediateActorExecutor
}

class IntermediateActorExecutor extends SimpleIntermediateExecutor[NetworkActorData] {
  def createComponent(): Component = {
    // Network data carries neither fixture nor radius, so fixture (0, 0) and radius -1 fill those
    // fields.
    val hc = new ActorC(new FixtureRef(0, 0), -1f)
    hc.actingUpon.setUnset(data.data.actingUpon)
    hc.isActing = data.data.isActing
    hc
  }
}
