/*
 * Holds the network snapshot payloads for four joint kinds (rope, distance, weld and prismatic)
 * and the client code that turns received snapshots back into joint components. Each payload can
 * be built from a live joint info object or through a no-arg constructor that fills in placeholder
 * values. ClientNetworkJointStrategy picks one executor per joint kind from the latest received
 * payload. An executor's setup copies a snapshot into its intermediate fields. Interpolate and
 * extrapolate then update the active flag and, for rope and distance joints, the length.
 * createComponent builds a new JointC from whatever those fields hold at that moment.
 */
package components.networking

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.joints.{ DistanceJointDef, PrismaticJointDef, RopeJointDef, WeldJointDef }
import components._
import ecs.{ Component, EntityID }
import ecs.utils.Tick
import zenrelia.math.Vector2R
import network.NetworkComponentData
import utils.Implicits._

/**
 * Shared base for every joint payload: both ND and PS are fixed here, so all four joint kinds use
 * the same ClientNetworkJointStrategy.
 */
abstract class NetworkJointData(val active: Boolean, val entityAID: EntityID, val entityBID: EntityID) extends NetworkComponentData {
  type ND = NetworkJointData
  type PS = ClientNetworkJointStrategy
  protected def c: Class[NetworkJointData] = classOf[NetworkJointData]
}
case class NetworkRopeJointData(val localAnchorA: Vector2R, val localAnchorB: Vector2R, override val active: Boolean, override val entityAID: EntityID, override val entityBID: EntityID, val maxLength: Float) extends NetworkJointData(active, entityAID, entityBID) {
  /**
   * Reads the anchors, active flag, both entity IDs and max length from a live RopeJointInfo.
   */
  def this(c: RopeJointInfo) = this(new Vector2R(c.getLocalAnchorA), new Vector2R(c.getLocalAnchorB), c.isActive, c.getEntityAID, c.getEntityBID, c.getMaxLength)
  /**
   * Placeholder form: the anchors are null, both entity IDs are -1 and maxLength is -1.
   */
  def this() = this(null, null, false, new EntityID(-1), new EntityID(-1), -1)

  /**
   * Only the IDs, flag and length are printed; the anchors are left out.
   */
  override def toString: String = {
    s"EAID: $entityAID, EBID: $entityBID, active: $active, length: $maxLength"
  }

}
/**
 * Distance joint snapshot; length is the value the distance executor blends between snapshots.
 */
case class NetworkDistanceJointData(val localAnchorA: Vector2R, val localAnchorB: Vector2R, override val active: Boolean, override val entityAID: EntityID, override val entityBID: EntityID, val length: Float) extends NetworkJointData(active, entityAID, entityBID) {
  def this(c: DistanceJointInfo) = this(new Vector2R(c.getLocalAnchorA), new Vector2R(c.getLocalAnchorB), c.isActive, c.getEntityAID, c.getEntityBID, c.getLength)
  def this() = this(null, null, false, new EntityID(-1), new EntityID(-1), -1)

  override def toString: String = {
    s"EAID: $entityAID, EBID: $entityBID, active: $active, length: $length"
  }

}
/**
 * Weld joint snapshot, carrying only the anchors, active flag and the two entity IDs.
 */
case class NetworkWeldJointData(val localAnchorA: Vector2R, val localAnchorB: Vector2R, override val active: Boolean, override val entityAID: EntityID, override val entityBID: EntityID) extends NetworkJointData(active, entityAID, entityBID) {
  def this(c: WeldJointInfo) = this(new Vector2R(c.getLocalAnchorA), new Vector2R(c.getLocalAnchorB), c.isActive, c.getEntityAID, c.getEntityBID)
  def this() = this(null, null, false, new EntityID(-1), new EntityID(-1))
}
case class NetworkPrismaticJointData(val localAnchorA: Vector2R, val localAnchorB: Vector2R, override val active: Boolean, override val entityAID: EntityID, override val entityBID: EntityID, val jointTranslation: Float, val upperTranslation: Float, val lowerTranslation: Float) extends NetworkJointData(active, entityAID, entityBID) {
  /**
   * The upper and lower limits of the info become upperTranslation and lowerTranslation; note that
   * the constructor takes upper before lower.
   */
  def this(c: PrismaticJointInfo) = this(new Vector2R(c.getLocalAnchorA), new Vector2R(c.getLocalAnchorB), c.isActive, c.getEntityAID, c.getEntityBID, c.getJointTranslation, c.getUpperLimit, c.getLowerLimit)
  def this() = this(null, null, false, new EntityID(-1), new EntityID(-1), -1, -1, -1)
}

class ClientNetworkJointStrategy() extends ClientNetworkStrategy[NetworkJointData, JointC] {

  /**
   * Compares the component's joint info against the latest received payload and returns that
   * comparison's result unchanged.
   */
  override protected def hasSameData(tc: JointC): Option[String] = {
    tc.jointInfo.hasSameData(getLatest.data)
  }
  /**
   * Each new strategy gets its own lazily chosen executor, so executors are never shared between
   * strategies.
   */
  override def create(): ClientNetworkJointStrategy = { new ClientNetworkJointStrategy() }

  // the executor is picked from the kind of the latest received joint data
  lazy val executor: IntermediateExecutor[NetworkJointData] = {
    (getLatest.data match {
      // Because executor is lazy, the joint kind is fixed by whichever payload is latest on first
      // access. A later payload of a different kind does not replace the executor.
      case data: NetworkRopeJointData => new IntermediateRopeJointExecutor()
      case data: NetworkPrismaticJointData => new IntermediatePrismaticJointExecutor()
      case data: NetworkDistanceJointData => new IntermediateDistanceJointExecutor()
      case data: NetworkWeldJointData => new IntermediateWeldJointExecutor()
      // With assertions disabled the executor becomes null.
      case _ => assert(false); null
    }).asInstanceOf[IntermediateExecutor[NetworkJointData]]
   }
}

/**
 * Rope joint state between snapshots: setup fills the fields, interpolate or extrapolate adjust
 * the length and flag, and createComponent reads them.
 */
class IntermediateRopeJointExecutor() extends IntermediateExecutor[NetworkRopeJointData] {

  var intLocalAnchorA: Vector2R = new Vector2R()
  var intLocalAnchorB: Vector2R = new Vector2R()
  var intActive: Boolean = false
  var intEntityAID: EntityID = new EntityID(-1)
  var intEntityBID: EntityID = new EntityID(-1)
  var intMaxLength: Float = 0

 
  /**
   * The anchors are stored as references to the snapshot's own Vector2R objects, not copied.
   */
  override def setup(data : PredictionDataWrapper[NetworkRopeJointData]) = { 
      val rjd = data.data
      intLocalAnchorA = rjd.localAnchorA
      intLocalAnchorB = rjd.localAnchorB
      intActive = data.data.active
      intEntityAID = data.data.entityAID
      intEntityBID = data.data.entityBID
      intMaxLength = rjd.maxLength
  }
  /**
   * Builds a fresh RopeJointDef on every call, so each returned JointC has its own definition.
   */
  override def createComponent(): Component = {
    val rjd = new RopeJointDef
    val rji = new RopeJointInfo(rjd)
    rji.set(intActive, intEntityAID, intEntityBID, intLocalAnchorA, intLocalAnchorB, intMaxLength)
    val jc = new JointC(rji)
    jc
  }

  /**
   * Blends maxLength linearly. For example, with lengths 4 and 8 at fraction 0.25 the result is
   * 4*0.75 + 8*0.25 = 5. If both flags agree, the joint takes sb's flag.
   */
  override def interpolate(sa: PredictionDataWrapper[NetworkRopeJointData], sb: PredictionDataWrapper[NetworkRopeJointData], fraction: Float, multiplicator: Float) = {
    
    (sa.data.active, sb.data.active) match {
      case (true, true) | (false, false) =>
        val la = sa.data.maxLength
        val lb = sb.data.maxLength
        intMaxLength = la * (1-fraction) + lb * fraction
        intActive = sb.data.active
      // The flags differ, for example active then inactive. The length is still blended, but the
      // joint is forced inactive whichever way the change goes.
      case (ba, bb) => 
        val fractionInt = 1
        val la = sa.data.maxLength
        val lb = sb.data.maxLength
        intMaxLength = la * (1-fraction) + lb * fraction

        intActive = false
    }
  }

  /**
   * Takes the length and flag from the snapshot behind without changing them.
   */
  override def extrapolate(snapshotBehind : PredictionDataWrapper[NetworkRopeJointData], extrapolationTicks : Tick) = {
    intMaxLength = snapshotBehind.data.maxLength
    intActive = snapshotBehind.data.active

    (new Tick(0) until extrapolationTicks).foreach(t => {
    })
  }

}

/**
 * Mirrors the rope executor, with length in place of maxLength.
 */
class IntermediateDistanceJointExecutor() extends IntermediateExecutor[NetworkDistanceJointData] {

  var intLocalAnchorA: Vector2R = new Vector2R()
  var intLocalAnchorB: Vector2R = new Vector2R()
  var intActive: Boolean = false
  var intEntityAID: EntityID = new EntityID(-1)
  var intEntityBID: EntityID = new EntityID(-1)
  var intLength: Float = 0

  override def setup(data : PredictionDataWrapper[NetworkDistanceJointData]) = { 
      val rjd = data.data
      intLocalAnchorA = rjd.localAnchorA
      intLocalAnchorB = rjd.localAnchorB
      intActive = data.data.active
      intEntityAID = data.data.entityAID
      intEntityBID = data.data.entityBID
      intLength = rjd.length
  }
  /**
   * Copies the anchors into new libGDX Vector2 instances before handing them to the joint info.
   */
  override def createComponent(): Component = {
    val rjd = new DistanceJointDef
    val rji = new DistanceJointInfo(rjd)
    rji.set(intActive, intEntityAID, intEntityBID, new Vector2().set(intLocalAnchorA), new Vector2().set(intLocalAnchorB), intLength)
    val jc = new JointC(rji)
    jc
  }

  /**
   * For example, lengths 2 and 6 at fraction 0.5 give 2*0.5 + 6*0.5 = 4. The flag follows sb only
   * when both snapshots agree.
   */
  override def interpolate(sa: PredictionDataWrapper[NetworkDistanceJointData], sb: PredictionDataWrapper[NetworkDistanceJointData], fraction: Float, multiplicator: Float) = {
    
    (sa.data.active, sb.data.active) match {
      case (true, true) | (false, false) =>
        val la = sa.data.length
        val lb = sb.data.length
        intLength = la * (1-fraction) + lb * fraction
        intActive = sb.data.active
      // The flags differ, so the length is still blended but the joint is reported inactive.
      case (ba, bb) => 
        val fractionInt = 1
        val la = sa.data.length
        val lb = sb.data.length
        intLength = la * (1-fraction) + lb * fraction

        intActive = false
    }
  }

  /**
   * Keeps the snapshot-behind length and flag as they are.
   */
  override def extrapolate(snapshotBehind : PredictionDataWrapper[NetworkDistanceJointData], extrapolationTicks : Tick) = {
    intLength = snapshotBehind.data.length
    intActive = snapshotBehind.data.active

    (new Tick(0) until extrapolationTicks).foreach(t => {
    })

  }

}

/**
 * The anchors live in vectors owned by the executor and are overwritten in place on each setup.
 */
class IntermediatePrismaticJointExecutor() extends IntermediateExecutor[NetworkPrismaticJointData] {

  val intLocalAnchorA: Vector2 = new Vector2()
  val intLocalAnchorB: Vector2 = new Vector2()
  var intActive: Boolean = false
  var intEntityAID: EntityID = new EntityID(-1)
  var intEntityBID: EntityID = new EntityID(-1)
  var intMaxLength: Float = 0
  var intLowerTranslation = 0f
  var intUpperTranslation = 0f

  /**
   * Copies the anchor values and both translation limits. jointTranslation from the payload is not
   * read.
   */
  override def setup(data : PredictionDataWrapper[NetworkPrismaticJointData]) = { 
      val rjd = data.data
      intLocalAnchorA.set(rjd.localAnchorA)
      intLocalAnchorB.set(rjd.localAnchorB)
      intActive = data.data.active
      intEntityAID = data.data.entityAID
      intEntityBID = data.data.entityBID
      intLowerTranslation = rjd.lowerTranslation
      intUpperTranslation = rjd.upperTranslation
  }
  /**
   * The limits are written onto the def before it is wrapped, because set only takes the flag, the
   * IDs and the anchors.
   */
  override def createComponent(): Component = {
    val rjd = new PrismaticJointDef
    rjd.lowerTranslation = intLowerTranslation
    rjd.upperTranslation = intUpperTranslation
    val rji = new PrismaticJointInfo(rjd)
    rji.set(intActive, intEntityAID, intEntityBID, intLocalAnchorA, intLocalAnchorB)
    val jc = new JointC(rji)
    jc
  }

  /**
   * Only the active flag changes here; the limits keep the values from the last setup.
   */
  override def interpolate(sa: PredictionDataWrapper[NetworkPrismaticJointData], sb: PredictionDataWrapper[NetworkPrismaticJointData], fraction: Float, multiplicator: Float) = {
    
    (sa.data.active, sb.data.active) match {
      case (true, true) | (false, false) =>
        intActive = sb.data.active
      case (ba, bb) => 
        val fractionInt = 1

        intActive = false
    }
  }
  /**
   * Takes the flag from the snapshot behind.
   */
  override def extrapolate(snapshotBehind : PredictionDataWrapper[NetworkPrismaticJointData], extrapolationTicks : Tick) = {
    intActive = snapshotBehind.data.active

    (new Tick(0) until extrapolationTicks).foreach(t => {
    })
  }

}

/**
 * Weld joint state, holding only the anchors, flag and entity IDs.
 */
class IntermediateWeldJointExecutor() extends IntermediateExecutor[NetworkWeldJointData] {

  val intLocalAnchorA: Vector2 = new Vector2()
  val intLocalAnchorB: Vector2 = new Vector2()
  var intActive: Boolean = false
  var intEntityAID: EntityID = new EntityID(-1)
  var intEntityBID: EntityID = new EntityID(-1)

  /**
   * Copies the anchor values into the executor's own vectors rather than keeping the snapshot's
   * objects.
   */
  override def setup(data : PredictionDataWrapper[NetworkWeldJointData]) = {
      intLocalAnchorA.set(data.data.localAnchorA)
      intLocalAnchorB.set(data.data.localAnchorB)
      intActive = data.data.active
      intEntityAID = data.data.entityAID
      intEntityBID = data.data.entityBID
  }
  /**
   * Creates a new WeldJointDef on each call and fills it through the info from the current fields.
   */
  override def createComponent(): Component = {
    val rji = new WeldJointInfo(new WeldJointDef)
    rji.set(intActive, intEntityAID, intEntityBID, intLocalAnchorA, intLocalAnchorB)
    new JointC(rji)
  }

  override def interpolate(sa: PredictionDataWrapper[NetworkWeldJointData], sb: PredictionDataWrapper[NetworkWeldJointData], fraction: Float, multiplicator: Float) = {
    // A weld joint has nothing to blend; it is active only while both snapshots agree that it is.
    intActive = sa.data.active && sb.data.active
  }
  /**
   * There is no length to hold, so only the active flag is taken from the snapshot behind.
   */
  override def extrapolate(snapshotBehind : PredictionDataWrapper[NetworkWeldJointData], extrapolationTicks : Tick) = {
    intActive = snapshotBehind.data.active
  }

}
