/*
 * Keeps Box2D joints between two entities in step with a plain description of them that can be
 * copied and sent over the network. Each JointInfo subclass wraps a libGDX JointDef together with
 * references to the two entities and the last world anchor positions. It creates, rebuilds or
 * destroys the live joint inside update, depending on the active flag and on whether both entities
 * resolve. Changes from network data or from another JointInfo are written into the JointDef, and
 * moved anchors or limits raise forceRecreation so the next update rebuilds the joint. JointC is
 * the component that holds one JointInfo and routes network updates, corrections and exports to
 * it.
 */
package components

import java.lang.Math

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d._
import com.badlogic.gdx.physics.box2d.joints._
import components.networking.{NetworkDistanceJointData, NetworkJointData, NetworkPrismaticJointData, NetworkRopeJointData, NetworkWeldJointData}
import components.traits.{Networkable, Simulatable}
import ecs.{ComplexComponent, Engine, Entity, EntityID}
import ecs.system.EntitySystem
import ecs.utils.{EntityRef, Tick}
import zenrelia.math.{MU, Vector2R}
import physics.Box2DUtils
import _root_.utils.Implicits._

object JointInfo {
  /**
   * Dispatches on the runtime type of the target and casts the data to the matching network class.
   * A rope info paired with weld data throws ClassCastException, and a JointInfo subclass not
   * listed here throws MatchError.
   */
  def copy(from: NetworkJointData, to: JointInfo[_]): Unit = {
    to match {
      case ropeJointInfo: RopeJointInfo => ropeJointInfo.update(from.asInstanceOf[NetworkRopeJointData])
      case weldJointInfo: WeldJointInfo => weldJointInfo.update(from.asInstanceOf[NetworkWeldJointData])
      case prismaticJointInfo: PrismaticJointInfo => prismaticJointInfo.update(from.asInstanceOf[NetworkPrismaticJointData])
      case distanceJointInfo: DistanceJointInfo => distanceJointInfo.update(from.asInstanceOf[NetworkDistanceJointData])
    }
  }
}

/**
 * The jointDef passed up by each subclass is the same object the subclass edits, so anchor, length
 * or limit changes made there are what world.createJoint reads here.
 */
abstract class JointInfo[JD <: JointDef](jointDef: JointDef) {
  /**
   * The live Box2D joint, or None while it is not yet built or after it has been destroyed.
   */
  protected var _joint: Option[Joint] = None

  /**
   * The wanted state rather than the current one: update builds the joint while this is true and
   * destroys it while it is false.
   */
  private var active = false

  /**
   * The tick at which the Box2D joint was last created (0 if there is none).
   */
  protected var creationTick: Tick = new Tick(0)

  /*
  References to the joined entities and the last known world anchor positions
   */
  protected val entityA: EntityRef = new EntityRef()
  protected val entityB: EntityRef = new EntityRef()
  /**
   * Both positions are overwritten in place with set and never replaced, so a vector obtained
   * through getPositionA or getPositionB keeps tracking later updates.
   */
  protected val positionA: Vector2 = new Vector2()
  protected val positionB: Vector2 = new Vector2()

  /**
   * Raised when entities, anchors or limits change under an existing setup. It is consumed by
   * update, which destroys and rebuilds the joint and then clears the flag.
   */
  protected var forceRecreation = false

  def isJointCreated(): Boolean = _joint.isDefined

  def isActive(): Boolean = active

  def getCreationTick(): Tick = creationTick

  def setActive(a: Boolean): Unit = active = a

  def copyForSimulation(): JointInfo[JD]

  def getPositionA = positionA

  def getPositionB = positionB

  def getLocalAnchorA: Vector2

  def getLocalAnchorB: Vector2

  def getEntityA: Option[Entity] = entityA.tryToResolve()

  def getEntityB: Option[Entity] = entityB.tryToResolve()

  def getEntityAID: EntityID = entityA.getEntityID

  def getEntityBID: EntityID = entityB.getEntityID

  /**
   * Only an ID that differs from the stored one changes anything, and EntityID(-1) clears the
   * reference. Example: with A=3, B=5 and the joint active, setEntities(3, 7) leaves A alone,
   * points B at 7 and raises forceRecreation. While inactive the flag stays untouched, since the
   * next activation builds the joint anyway.
   */
  protected def setEntities(entityAID: EntityID, entityBID: EntityID): Unit = {
    if (this.entityA.getEntityID != entityAID) {
      if (entityAID == EntityID(-1)) {
        this.entityA.unset()
      } else {
        this.entityA.set(entityAID)
      }
      if (active) forceRecreation = true
    }
    if (this.entityB.getEntityID != entityBID) {
      if (entityBID == EntityID(-1)) {
        this.entityB.unset()
      } else {
        this.entityB.set(entityBID)
      }
      if (active) forceRecreation = true
    }
  }

  /**
   * The assert requires that no joint exists yet. If the joint is active and both entities resolve
   * now, it is built at once; otherwise it only logs, and update retries every tick.
   */
  def setup(entity: Entity, js: EntitySystem[_, _], engine: Engine, world: World, tick: Tick): Unit = {
    this.entityA.setup(engine)
    this.entityB.setup(engine)

    assert(_joint.isEmpty)
    if (active) {
      //Check whether an update is already possible
      val e1 = this.entityA.tryToResolve()
      val e2 = this.entityB.tryToResolve()
      if (e1.isDefined && e2.isDefined) {
        // Box2D reads bodyA and bodyB from the definition, so the bodies must be assigned before
        // createJoint.
        setupBodies(e1.get.comp[TransformC]._getBody(), e2.get.comp[TransformC]._getBody())
        this._joint = Some(world.createJoint(this.jointDef))
        this.creationTick = tick
        // Reads the anchors and parameters back from the joint Box2D actually built, so positionA
        // and positionB are valid from the first tick.
        this.updateBackwards(this._joint.get)
        // A fresh joint already reflects the current definition, so any pending rebuild is
        // dropped.
        this.forceRecreation = false
      } else {
        js.println("JointSetup: can't create joint as entities are not present", "Client")
      }
    }
  }

  /**
   * Mutates the shared jointDef, so these bodies stay in it and are reused by every later
   * createJoint until they are set again.
   */
  private def setupBodies(bodyA: Body, bodyB: Body): Unit = {
    this.jointDef.bodyA = bodyA
    this.jointDef.bodyB = bodyB
  }

  /**
   * Same test as isJointCreated: true exactly while a live Box2D joint is held.
   */
  def isSetup(): Boolean = this._joint.isDefined

  /**
   * Skips the Box2D call when either body reads back as null, but clears _joint in every case, so
   * a later update while active builds a new one.
   */
  private def destroyJoint(world: World): Unit = {
    _joint match {
      case Some(joint) =>
        if (joint.getBodyA != null && joint.getBodyB != null) {
          world.destroyJoint(joint)
        }
      case None =>
    }
    _joint = None
  }

  /**
   * Clearing active first keeps a following update from building the joint again.
   */
  def onRemove(world: World): Unit = {
    active = false
    destroyJoint(world)
  }

  /**
   * Refreshes the cached world anchors before the subclass copies its own parameters back from the
   * joint.
   */
  private def updateBackwards(joint: Joint): Unit = {
    positionA.set(joint.getAnchorA)
    positionB.set(joint.getAnchorB)
    _updateBackwards(joint)
  }

  /**
   * Returns None when the data matches or belongs to another joint type, and otherwise Some text
   * naming the differences.
   */
  protected[components] def hasSameData(nj: NetworkJointData): Option[String]

  protected def _updateBackwards(joint: Joint)

  /**
   * Runs in three steps each tick: build the joint if it is active and missing, destroy it if it
   * is inactive and present, then, while active, either rebuild it on forceRecreation or sync
   * state back from it. A joint built in the first step also passes through the third, which then
   * only reads it back.
   */
  def update(entity: Entity, world: World, js: systems.JointS, tick: Tick): Unit = {
    // Try to create joint, if required & possible
    if (active && _joint.isEmpty) {
      //Check whether an update is already possible
      val e1 = this.entityA.tryToResolve()
      val e2 = this.entityB.tryToResolve()
      if (e1.isDefined && e2.isDefined) {
        setupBodies(e1.get.comp[TransformC]._getBody(), e2.get.comp[TransformC]._getBody())
        this._joint = Some(world.createJoint(this.jointDef))
        this.updateBackwards(this._joint.get)
        this.creationTick = tick
        this.forceRecreation = false
      } else {
        js.println("JointUpdate: Couldn't create joint as bodies/entities are not there")
      }
    } else if (!active && _joint.isDefined) {
      destroyJoint(world)
      // Tick 0 marks that no joint exists, as getCreationTick documents.
      this.creationTick = new Tick(0L)
    }

    // Update the joint
    if (active) {
      _joint match {
        case Some(joint) =>
          // A null body means the joint cannot be used. It is dropped without a Box2D call, and
          // the next update builds a new one.
          if (joint.getBodyA != null && joint.getBodyB != null) {
            if (forceRecreation) {
              js.println("JointRecreation: Recreating joint with data: " + this)
              //Check whether an update is already possible
              val e1 = this.entityA.tryToResolve()
              val e2 = this.entityB.tryToResolve()
              // If the entities no longer resolve, the definition keeps its previous bodies, so
              // the rebuilt joint still joins those.
              if (e1.isDefined && e2.isDefined) {
                setupBodies(e1.get.comp[TransformC]._getBody(), e2.get.comp[TransformC]._getBody())
              } else {
                js.println("Joint Recreation: Couldn't create joint as bodies/entities are not there")
              }
              // The old joint is destroyed before the new one is created from the current
              // definition, and the new one gets the current tick.
              world.destroyJoint(joint)
              val j = world.createJoint(this.jointDef)
              this._joint = Some(j)
              this.creationTick = tick
              this.updateBackwards(j)
            } else {
              this.updateBackwards(joint)
            }
          } else _joint = None
        case None => /*nothing to do*/
      }
      // Cleared even when no joint exists, so a rebuild requested while the joint is missing is
      // dropped; the next creation reads the current definition anyway.
      forceRecreation = false
    }
  }

  /**
   * Used in the recreation log line in update, and extended by the subclasses with their length or
   * translation values.
   */
  override def toString(): String = {
    "EAID: " + entityA.getEntityID +
      ", EBID: " + entityB.getEntityID +
      ", active: " + active +
      ", localAnchorA: " + getLocalAnchorA +
      ", localAnchorB: " + getLocalAnchorB
  }

  /**
   * Builds the snapshot that JointInfo.copy and the subclass update methods read on the receiving
   * side.
   */
  protected[components] def toNetworkData: NetworkJointData
}

/**
 * Rope joint whose only extra setting is maxLength, kept in the RopeJointDef and pushed straight
 * into a live RopeJoint.
 */
class RopeJointInfo(private val jointDef: RopeJointDef) extends JointInfo(jointDef) {
  /**
   * Angle computed by MU.angleBetween from the cached world anchors, so it reflects the last
   * update rather than the current physics step.
   */
  def getRopeAngle: Float = MU.angleBetween(getPositionA, getPositionB)

  override def getLocalAnchorA: Vector2 = jointDef.localAnchorA

  override def getLocalAnchorB: Vector2 = jointDef.localAnchorB

  /**
   * Order matters: entities first, then the length, which is applied to the live joint without a
   * rebuild. Anchors come next and raise forceRecreation, and active is set last. Anchors are
   * compared with epsilon Float.MIN_VALUE, so in effect any change to a component counts.
   */
  def set(_active: Boolean, entityAID: EntityID, entityBID: EntityID, localAnchorA: Vector2R, localAnchorB: Vector2R, maxLength: Float): Unit = {
    setEntities(entityAID, entityBID)
    setMaxLength(maxLength)

    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(localAnchorB)

    setActive(_active)
  }

  /**
   * Overwrites the cached world positions, for example before a joint exists. Vector2.set returns
   * its receiver, so both overloads return positionB.
   */
  def forcePositions(p1: Vector2, p2: Vector2R): Vector2 = {
    positionA.set(p1)
    positionB.set(p2)
  }

  def forcePositions(p1: Vector2, p2: Vector2): Vector2 = {
    positionA.set(p1)
    positionB.set(p2)
  }

  def getMaxLength: Float = jointDef.maxLength

  /**
   * RopeJoint allows changing the maximum length in place, so a length change never needs
   * forceRecreation.
   */
  def setMaxLength(length: Float): Unit = {
    jointDef.maxLength = length
    _joint.foreach(_.asInstanceOf[RopeJoint].setMaxLength(length))
  }

  override def copyForSimulation(): RopeJointInfo = {
    val copyJD = Box2DUtils.copyRopeJointDef(jointDef)
    val copy = new RopeJointInfo(copyJD)
    copy.positionA.set(positionA)
    copy.positionB.set(positionB)
    copy.creationTick = creationTick
    copy.setActive(isActive)
    copy.setMaxLength(getMaxLength)
    copy.setEntities(getEntityAID, getEntityBID)
    copy.forceRecreation = forceRecreation
    copy
  }

  /**
   * Length and anchors are compared with a tolerance of 0.001, so maxLength 5.0 against 5.0005
   * matches while 5.002 reports a difference. Messages for several mismatches are joined with no
   * separator.
   */
  override protected[components] def hasSameData(nj: NetworkJointData): Option[String] = {
    nj match {
      case ropeJointData: NetworkRopeJointData =>
        val ea = ropeJointData.entityAID == entityA.getEntityID
        val eb = ropeJointData.entityBID == entityB.getEntityID
        val len = Math.abs(ropeJointData.maxLength - getMaxLength) < 0.001f
        val la = ropeJointData.localAnchorA.epsilonEquals(getLocalAnchorA, 0.001f)
        val lb = ropeJointData.localAnchorB.epsilonEquals(getLocalAnchorB, 0.001f)
        val a = ropeJointData.active == isActive()

        val hasSameData = ea && eb && len && la && lb && a
        if (!hasSameData) {
          var str = ""
          if (!ea) str += "EntityA wrong (should be " + ropeJointData.entityAID + ", but is " + entityA.getEntityID + ")"
          if (!eb) str += "EntityB wrong (should be " + ropeJointData.entityBID + ", but is " + entityB.getEntityID + ")"
          if (!len) str += "Max-Length wrong (should be " + ropeJointData.maxLength + ", but is " + getMaxLength + ")"
          if (!la) str += "Local anchor A wrong (should be " + ropeJointData.localAnchorA + ", but is " + getLocalAnchorA + ")"
          if (!lb) str += "Local anchor B wrong (should be " + ropeJointData.localAnchorB + ", but is " + getLocalAnchorB + ")"
          if (!a) str += "Active wrong (should be " + ropeJointData.active + ", but is " + isActive() + ")"
          Some(str)
        } else None
      case _ => None
    }
  }

  /**
   * Applies a network snapshot: anchors first, which may request a rebuild, then entities, active
   * and length.
   */
  def update(nji: NetworkRopeJointData): Unit = {
    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(nji.localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(nji.localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(nji.localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(nji.localAnchorB)

    setEntities(nji.entityAID, nji.entityBID)
    setActive(nji.active)
    setMaxLength(nji.maxLength)
  }

  /**
   * Takes over another RopeJointInfo's settings, as JointC.correctTowards does when pulling a
   * simulated copy toward its reference.
   */
  def update(ji: RopeJointInfo): Unit = {
    forceRecreation |= !this.jointDef.localAnchorA.epsilonEquals(ji.jointDef.localAnchorA, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorA.set(ji.jointDef.localAnchorA)
    forceRecreation |= !this.jointDef.localAnchorB.epsilonEquals(ji.jointDef.localAnchorB, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorB.set(ji.jointDef.localAnchorB)

    setActive(ji.isActive())
    setMaxLength(ji.jointDef.maxLength)
    setEntities(ji.getEntityAID, ji.getEntityBID)
  }

  /**
   * Copies the anchors Box2D holds back into the definition and raises the rebuild flag only if
   * they differ from what was requested. Any joint other than a RopeJoint trips the assert.
   */
  override protected def _updateBackwards(joint: Joint): Unit = {
    joint match {
      case ropeJoint: RopeJoint =>
        forceRecreation |= !jointDef.localAnchorA.epsilonEquals(ropeJoint.getLocalAnchorA(), java.lang.Float.MIN_VALUE)
        jointDef.localAnchorA.set(ropeJoint.getLocalAnchorA())
        forceRecreation |= !jointDef.localAnchorB.epsilonEquals(ropeJoint.getLocalAnchorB(), java.lang.Float.MIN_VALUE)
        jointDef.localAnchorB.set(ropeJoint.getLocalAnchorB())
        setMaxLength(ropeJoint.getMaxLength())
      case _ => assert(false)
    }
  }

  override def toString(): String = {
    super.toString() + ", length: " + getMaxLength
  }

  /**
   * Anchors are wrapped in new Vector2R objects, and the fields are passed in the order
   * NetworkRopeJointData declares them.
   */
  override protected[components] def toNetworkData: NetworkJointData = {
    NetworkRopeJointData(new Vector2R(getLocalAnchorA), new Vector2R(getLocalAnchorB), isActive(), getEntityAID, getEntityBID, getMaxLength)
  }
}

/**
 * Distance joint with a fixed length kept in the DistanceJointDef and pushed straight into a live
 * DistanceJoint.
 */
class DistanceJointInfo(private val jointDef: DistanceJointDef) extends JointInfo(jointDef) {
  def getAngle: Float = MU.angleBetween(getPositionA, getPositionB)

  override def getLocalAnchorA: Vector2 = jointDef.localAnchorA

  override def getLocalAnchorB: Vector2 = jointDef.localAnchorB

  /**
   * Same order as the rope version: entities, length without rebuild, anchors that may request a
   * rebuild, then active.
   */
  def set(_active: Boolean, entityAID: EntityID, entityBID: EntityID, localAnchorA: Vector2, localAnchorB: Vector2, length: Float): Unit = {
    setEntities(entityAID, entityBID)
    setLength(length)

    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(localAnchorB)

    setActive(_active)
  }

  def getLength(): Float = jointDef.length

  /**
   * DistanceJoint supports setLength in place, so only anchor or entity changes lead to a rebuild.
   */
  def setLength(length: Float): Unit = {
    jointDef.length = length
    _joint.foreach(_.asInstanceOf[DistanceJoint].setLength(length))
  }

  def copyForSimulation(): DistanceJointInfo = {
    val copyJD = Box2DUtils.copyDistanceJointDef(jointDef)
    val copy = new DistanceJointInfo(copyJD)
    copy.positionA.set(positionA)
    copy.positionB.set(positionB)
    copy.creationTick = creationTick
    copy.setActive(isActive())
    copy.setLength(getLength())
    copy.setEntities(getEntityAID, getEntityBID)
    copy.forceRecreation = forceRecreation
    copy
  }

  /**
   * Uses the same 0.001 tolerance on length and anchors as the rope joint, and returns None for
   * data of any other joint type.
   */
  override protected[components] def hasSameData(nj: NetworkJointData): Option[String] = {
    nj match {
      case distanceJointData: NetworkDistanceJointData =>
        val ea = distanceJointData.entityAID == entityA.getEntityID
        val eb = distanceJointData.entityBID == entityB.getEntityID
        val len = Math.abs(distanceJointData.length - getLength()) < 0.001f
        val la = distanceJointData.localAnchorA.epsilonEquals(getLocalAnchorA, 0.001f)
        val lb = distanceJointData.localAnchorB.epsilonEquals(getLocalAnchorB, 0.001f)
        val a = distanceJointData.active == isActive()

        val hasSameData = ea && eb && len && la && lb && a
        if (!hasSameData) {
          var str = ""
          if (!ea) str += "EntityA wrong (should be " + distanceJointData.entityAID + ", but is " + entityA.getEntityID + ")"
          if (!eb) str += "EntityB wrong (should be " + distanceJointData.entityBID + ", but is " + entityB.getEntityID + ")"
          if (!len) str += "Max-Length wrong (should be " + distanceJointData.length + ", but is " + getLength() + ")"
          if (!la) str += "Local anchor A wrong (should be " + distanceJointData.localAnchorA + ", but is " + getLocalAnchorA + ")"
          if (!lb) str += "Local anchor B wrong (should be " + distanceJointData.localAnchorB + ", but is " + getLocalAnchorB + ")"
          if (!a) str += "Active wrong (should be " + distanceJointData.active + ", but is " + isActive() + ")"
          Some(str)
        } else None
      case _ => None
    }
  }

  def update(nji: NetworkDistanceJointData): Unit = {
    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(nji.localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(nji.localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(nji.localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(nji.localAnchorB)

    setEntities(nji.entityAID, nji.entityBID)
    setActive(nji.active)
    setLength(nji.length)
  }

  def update(ji: DistanceJointInfo): Unit = {
    forceRecreation |= !this.jointDef.localAnchorA.epsilonEquals(ji.jointDef.localAnchorA, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorA.set(ji.jointDef.localAnchorA)
    forceRecreation |= !this.jointDef.localAnchorB.epsilonEquals(ji.jointDef.localAnchorB, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorB.set(ji.jointDef.localAnchorB)

    setActive(ji.isActive())
    setLength(ji.jointDef.length)
    setEntities(ji.getEntityAID, ji.getEntityBID)
  }

  /**
   * Reads anchors and length back from the live DistanceJoint. Only an anchor mismatch raises
   * forceRecreation; the length is simply taken over.
   */
  override protected def _updateBackwards(joint: Joint): Unit = {
    joint match {
      case distanceJoint: DistanceJoint =>
        forceRecreation |= !jointDef.localAnchorA.epsilonEquals(distanceJoint.getLocalAnchorA(), java.lang.Float.MIN_VALUE)
        jointDef.localAnchorA.set(distanceJoint.getLocalAnchorA())
        forceRecreation |= !jointDef.localAnchorB.epsilonEquals(distanceJoint.getLocalAnchorB(), java.lang.Float.MIN_VALUE)
        jointDef.localAnchorB.set(distanceJoint.getLocalAnchorB())
        setLength(distanceJoint.getLength())
      case _ => assert(false)
    }
  }

  override def toString(): String = {
    super.toString() + ", length: " + getLength()
  }

  override protected[components] def toNetworkData: NetworkJointData = {
    NetworkDistanceJointData(new Vector2R(getLocalAnchorA), new Vector2R(getLocalAnchorB), isActive(), getEntityAID, getEntityBID, getLength())
  }
}

/**
 * Weld joint with no adjustable setting beyond its two local anchors.
 */
class WeldJointInfo(private val jointDef: WeldJointDef) extends JointInfo(jointDef) {
  /**
   * Carries positions, creation tick, active state, entities and the rebuild flag; the copy gets
   * no live joint.
   */
  override def copyForSimulation(): WeldJointInfo = {
    val copyJD = Box2DUtils.copyWeldJointDef(jointDef)
    val copy = new WeldJointInfo(copyJD)
    copy.positionA.set(positionA)
    copy.positionB.set(positionB)
    copy.creationTick = creationTick
    copy.setActive(isActive())
    copy.setEntities(getEntityAID, getEntityBID)
    copy.forceRecreation = forceRecreation
    copy
  }

  /**
   * Anchor changes compared with epsilon Float.MIN_VALUE raise forceRecreation, since a weld joint
   * has no setter to move them in place.
   */
  def set(_active: Boolean, entityAID: EntityID, entityBID: EntityID, localAnchorA: Vector2, localAnchorB: Vector2): Unit = {
    setEntities(entityAID, entityBID)

    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(localAnchorB)

    setActive(_active)
  }

  override def getLocalAnchorA: Vector2 = jointDef.localAnchorA

  override def getLocalAnchorB: Vector2 = jointDef.localAnchorB

  def update(nji: NetworkWeldJointData): Unit = {
    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(nji.localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(nji.localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(nji.localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(nji.localAnchorB)

    setEntities(nji.entityAID, nji.entityBID)
    setActive(nji.active)
  }

  /**
   * Copies entities and anchors from the other instance; active and positions are left as they
   * are.
   */
  def update(ji: WeldJointInfo): Unit = {
    setEntities(ji.getEntityAID, ji.getEntityBID)

    forceRecreation |= !this.jointDef.localAnchorA.epsilonEquals(ji.jointDef.localAnchorA, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorA.set(ji.jointDef.localAnchorA)
    forceRecreation |= !this.jointDef.localAnchorB.epsilonEquals(ji.jointDef.localAnchorB, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorB.set(ji.jointDef.localAnchorB)
  }

  /**
   * Copies the anchors back without checking them, so reading back never triggers a rebuild for a
   * weld joint.
   */
  override protected def _updateBackwards(joint: Joint): Unit = {
    joint match {
      case weldJoint: WeldJoint =>
        this.jointDef.localAnchorA.set(weldJoint.getLocalAnchorA())
        this.jointDef.localAnchorB.set(weldJoint.getLocalAnchorB())
      case _ => assert(false)
    }
  }

  /**
   * Compares only the two local anchors, with epsilon Float.MIN_VALUE, so any difference in them
   * reports a disparity and entity or active differences report none.
   */
  override protected[components] def hasSameData(nj: NetworkJointData): Option[String] = {
    nj match {
      case weldJointData: NetworkWeldJointData =>
        val same =
          weldJointData.localAnchorA.epsilonEquals(getLocalAnchorA, java.lang.Float.MIN_VALUE) &&
            weldJointData.localAnchorB.epsilonEquals(getLocalAnchorB, java.lang.Float.MIN_VALUE)

        if(same) None else Some("General weld joint disparity")
      case _ => None
    }
  }

  override protected[components] def toNetworkData: NetworkJointData = {
    NetworkWeldJointData(new Vector2R(getLocalAnchorA), new Vector2R(getLocalAnchorB), isActive(), getEntityAID, getEntityBID)
  }
}

/**
 * Prismatic joint that tracks the current translation and the lower and upper translation limits.
 */
class PrismaticJointInfo(private val jointDef: PrismaticJointDef) extends JointInfo(jointDef) {
  /**
   * Read from the live joint in _updateBackwards, or taken from network data or another instance.
   */
  private var jointTranslation: Float = 0f

  def getJointTranslation: Float = jointTranslation

  def getLowerLimit: Float = jointDef.lowerTranslation

  def getUpperLimit: Float = jointDef.upperTranslation

  /**
   * Carries creation tick, active state, translation, entities and rebuild flag. Cached positions
   * start at zero until the copy's own joint is read back.
   */
  override def copyForSimulation(): PrismaticJointInfo = {
    val copyJD = Box2DUtils.copyPrismaticJointDef(jointDef)
    val copy = new PrismaticJointInfo(copyJD)
    copy.creationTick = creationTick
    copy.setActive(isActive())
    copy.jointTranslation = jointTranslation
    copy.setEntities(getEntityAID, getEntityBID)
    copy.forceRecreation = forceRecreation
    copy
  }

  def set(_active: Boolean, entityAID: EntityID, entityBID: EntityID, localAnchorA: Vector2, localAnchorB: Vector2): Unit = {
    setEntities(entityAID, entityBID)

    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(localAnchorB)

    setActive(_active)
  }

  override def getLocalAnchorA: Vector2 = jointDef.localAnchorA

  override def getLocalAnchorB: Vector2 = jointDef.localAnchorB

  /**
   * Any change in translation or in either limit raises forceRecreation. Unlike the rope and
   * distance joints, no value is pushed into the live joint directly, so the limits reach Box2D
   * only when the joint is rebuilt from the definition.
   */
  def update(nji: NetworkPrismaticJointData): Unit = {
    forceRecreation |= !jointDef.localAnchorA.epsilonEquals(nji.localAnchorA, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorA.set(nji.localAnchorA)
    forceRecreation |= !jointDef.localAnchorB.epsilonEquals(nji.localAnchorB, java.lang.Float.MIN_VALUE)
    jointDef.localAnchorB.set(nji.localAnchorB)

    setEntities(nji.entityAID, nji.entityBID)
    setActive(nji.active)
    if (nji.jointTranslation != jointTranslation) {
      this.jointTranslation = nji.jointTranslation
      forceRecreation = true
    }

    forceRecreation |= jointDef.lowerTranslation != nji.lowerTranslation
    jointDef.lowerTranslation = nji.lowerTranslation
    forceRecreation |= jointDef.upperTranslation != nji.upperTranslation
    jointDef.upperTranslation = nji.upperTranslation
  }

  /**
   * All fields are compared exactly, anchors with epsilon Float.MIN_VALUE. Translation and limits
   * are not part of the check.
   */
  override protected[components] def hasSameData(nj: NetworkJointData): Option[String] = {
    nj match {
      case pnj: NetworkPrismaticJointData =>
        val hasTheSameData =
          pnj.entityAID == entityA.getEntityID &&
            pnj.entityBID == entityB.getEntityID &&
            pnj.localAnchorA.epsilonEquals(getLocalAnchorA, java.lang.Float.MIN_VALUE) &&
            pnj.localAnchorB.epsilonEquals(getLocalAnchorB, java.lang.Float.MIN_VALUE) &&
            pnj.active == isActive()
        if(hasTheSameData) None else Some("General prismatic joint disparity")
      case _ => None
    }
  }

  /**
   * Copies entities, anchors and limits, raising the rebuild flag on any change. Translation is
   * taken over without a rebuild, and active is not copied.
   */
  def update(ji: PrismaticJointInfo): Unit = {
    setEntities(ji.getEntityAID, ji.getEntityBID)

    forceRecreation |= !this.jointDef.localAnchorA.epsilonEquals(ji.jointDef.localAnchorA, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorA.set(ji.jointDef.localAnchorA)
    forceRecreation |= !this.jointDef.localAnchorB.epsilonEquals(ji.jointDef.localAnchorB, java.lang.Float.MIN_VALUE)
    this.jointDef.localAnchorB.set(ji.jointDef.localAnchorB)

    forceRecreation |= jointDef.lowerTranslation != ji.jointDef.lowerTranslation
    jointDef.lowerTranslation = ji.jointDef.lowerTranslation
    forceRecreation |= jointDef.upperTranslation != ji.jointDef.upperTranslation
    jointDef.upperTranslation = ji.jointDef.upperTranslation

    jointTranslation = ji.jointTranslation
  }

  /**
   * Takes anchors, translation and both limits from the live joint without raising
   * forceRecreation, so Box2D's values become the stored state.
   */
  override protected def _updateBackwards(joint: Joint): Unit = {
    joint match {
      case prismaticJoint: PrismaticJoint =>
        this.jointDef.localAnchorA.set(prismaticJoint.getLocalAnchorA())
        this.jointDef.localAnchorB.set(prismaticJoint.getLocalAnchorB())

        this.jointTranslation = prismaticJoint.getJointTranslation()
        jointDef.lowerTranslation = prismaticJoint.getLowerLimit
        jointDef.upperTranslation = prismaticJoint.getUpperLimit
      case _ => assert(false)
    }
  }

  override def toString(): String = {
    super.toString() + ", jointTranslation: " + jointTranslation +
      ", lowerTranslation: " + jointDef.lowerTranslation +
      ", upperTranslation: " + jointDef.upperTranslation
  }

  /**
   * The constructor receives upper before lower, following the parameter order of
   * NetworkPrismaticJointData.
   */
  override protected[components] def toNetworkData: NetworkJointData = {
    NetworkPrismaticJointData(new Vector2R(getLocalAnchorA), new Vector2R(getLocalAnchorB),
      isActive(), getEntityAID, getEntityBID, getJointTranslation, getUpperLimit, getLowerLimit)
  }

}

/**
 * Entity component holding a single JointInfo; the physical joint lives inside that info, not
 * here.
 */
class JointC(val jointInfo: JointInfo[_]) extends ComplexComponent with Simulatable[JointC] with Networkable[NetworkJointData] {

  /**
   * The cast is unchecked because of erasure, so asking for the wrong subtype fails with
   * ClassCastException only where the result is used as that type.
   */
  def getJointInfo[JI <: JointInfo[_]]: JI = jointInfo.asInstanceOf[JI]

  /**
   * Delegates to the info's deep copy, so the simulated component shares no definition or live
   * joint with this one.
   */
  override def copyForSimulation(): JointC = {
    val copy = new JointC(jointInfo.copyForSimulation())
    copy
  }

  /**
   * Does nothing if the other entity has no JointC. Otherwise it takes over the other entity's
   * joint settings in one step through the type-matched update, whatever the easingFactor.
   * Mismatched joint types throw ClassCastException.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    val otherC = other.compOption[JointC]
    if (otherC.isEmpty) return

    jointInfo match {
      case ropeJointInfo: RopeJointInfo => ropeJointInfo.update(otherC.get.jointInfo.asInstanceOf[RopeJointInfo])
      case weldJointInfo: WeldJointInfo => weldJointInfo.update(otherC.get.jointInfo.asInstanceOf[WeldJointInfo])
      case prismaticJointInfo: PrismaticJointInfo => prismaticJointInfo.update(otherC.get.jointInfo.asInstanceOf[PrismaticJointInfo])
      case distanceJointInfo: DistanceJointInfo => distanceJointInfo.update(otherC.get.jointInfo.asInstanceOf[DistanceJointInfo])
    }
  }

  /**
   * Network state goes through JointInfo.copy, which picks the subclass update matching this
   * component's joint type.
   */
  def update(from: NetworkJointData): Unit = JointInfo.copy(from, this.jointInfo)

  override def toNetworkData(): NetworkJointData = jointInfo.toNetworkData
}
