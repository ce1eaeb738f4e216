/*
 * Keeps a physics entity's transform in a Box2D BodyDef, and mirrors writes onto a live Body once
 * setBody has been called. Every setter updates the BodyDef, and the Body too when it is non-null,
 * so the getters read from the BodyDef alone. Network data, simulation copies and easing
 * corrections all pass through these setters. Force, impulse, mass, local-point and point-velocity
 * calls go straight to the Body, so they need setBody first. ContactPart and FixtureData are the
 * per-contact and per-fixture records that go with it.
 */
package components

import com.badlogic.gdx.math._
import com.badlogic.gdx.physics.box2d._
import com.badlogic.gdx.utils.Pool.Poolable
import components.networking.NetworkTransformData
import components.traits._
import ecs._
import ecs.utils._
import zenrelia.math._
import physics.Box2DUtils
import systems.BodyUserData
import systems.dorririx.PropertyQueue
import _root_.utils.Implicits._

import scala.collection.mutable

/**
 * Poolable record of one contact with another entity. Its fields are filled after it is obtained.
 */
class ContactPart extends Poolable {
  var eOther: ROEntityRef = _
  var thisFixtureIndex: Int = _
  var otherFixtureIndex: Int = _
  var collisionPoint: Option[Vector2] = _
  val normal: Vector2 = new Vector2()
  var penetration: Float = _
  var normalImpulse: Float = _
  var creationTick: Tick = _

  override def reset(): Unit = {}
}

class FixtureData(val fixtureDef: FixtureDef,
                  val fixtureIDWithoutIndex: Long,
                  val fixtureIndex: Int,
                  val particleCollider: Boolean,
                  val disableCollision: (BodyUserData, BodyUserData) => Boolean = (_, _) => false) {
  /**
   * The index is multiplied by 100000000 and added to the base, e.g. base 7 with index 2 gives
   * 200000007.
   */
  def getFixtureID: Long = fixtureIDWithoutIndex + fixtureIndex*100000000
}

object TransformC {
  /**
   * Shared scratch vector, which getLocalPoint overwrites on every call.
   */
  val tmp = new Vector2()
}

class TransformC(val bodyDef: BodyDef,
                 val fixtureDefs: List[FixtureData],
                 val hasAngle: Boolean,
                 val hasVelocity: Boolean,
                 ) extends ComplexComponent with Simulatable[TransformC] with Networkable[NetworkTransformData] {
  import TransformC._

  /**
   * Each queue is seeded from the matching bodyDef value on first access, not at construction.
   */
  lazy val activeQueue = new PropertyQueue(bodyDef.active)
  lazy val typeQueue = new PropertyQueue(bodyDef.`type`)
  lazy val gravityScaleQueue = new PropertyQueue(bodyDef.gravityScale)
  lazy val linearDampingQueue = new PropertyQueue(bodyDef.linearDamping)

  /**
   * Stays null until setBody is called, and the setters skip it while it is null.
   */
  private var body: Body = _ // set via setBody

  def position: Vector2 = bodyDef.position
  def linearVelocity: Vector2 = bodyDef.linearVelocity
  def angle: Float = bodyDef.angle
  def angularVelocity: Float = bodyDef.angularVelocity

  var creationTick: Tick = new Tick(0L)

  val ongoingContacts: mutable.HashMap[Long, ContactPart] = mutable.HashMap()

  /**
   * Goes through the setters, so a received state reaches both bodyDef and any attached body.
   */
  override def update(from: NetworkTransformData): Unit = {
    setTransform(from.position, from.angle)
    setLinearVelocity(from.linearVelocity)
    setAngularVelocity(from.angularVelocity)
  }

  /**
   * The copy gets its own BodyDef copy but shares the fixtureDefs list. It has no body and starts
   * with empty ongoingContacts.
   */
  override def copyForSimulation(): TransformC = {
    val copyBD = Box2DUtils.copyBodyDef(bodyDef)
    val copy = new TransformC(copyBD, fixtureDefs, hasAngle, hasVelocity)
    copy.creationTick = this.creationTick
    copy
  }

  def linearVelocityAt(pos: Vector2): Vector2R = new Vector2R(body.getLinearVelocityFromWorldPoint(pos))

  /**
   * A factor of 1 or more snaps to the other transform, and 0 or less does nothing. Between them
   * the position is eased, and the angle moves by the factor times the signed angular distance
   * before it is clamped. For example, a factor of 0.5 with a signed distance of 1.0 adds 0.5.
   * Nothing happens if the other entity has no TransformC.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[TransformC].foreach { other =>
      if (easingFactor >= 1f) {
        setTransform(other.position, other.angle)
        if (hasVelocity) setLinearVelocity(other.linearVelocity)
        if (hasAngle) setAngularVelocity(other.angularVelocity)
      } else if (easingFactor <= 0f) {
        // nothing to do
      } else {
        // ease
        val easedPos = EasingUtils.linear(easingFactor, bodyDef.position, other.bodyDef.position)

        // Without hasAngle the angle is set to 0 rather than kept.
        val easedAngle = if (hasAngle) {
          MU.clampAngle(bodyDef.angle + MU.getSignedAngleDist(bodyDef.angle, other.bodyDef.angle) * easingFactor)
        } else 0f

        setTransform(easedPos, easedAngle)

        if (hasVelocity) {
          val easedVel = EasingUtils.linear(easingFactor, bodyDef.linearVelocity, other.bodyDef.linearVelocity)
          setLinearVelocity(easedVel)
        }

        if (hasAngle) {
          val easedAVel = EasingUtils.linear(easingFactor, bodyDef.angularVelocity, other.bodyDef.angularVelocity)
          setAngularVelocity(easedAVel)
        }
      }
    }
  }

  /**
   * Position and velocity are wrapped in new Vector2R objects taken from bodyDef.
   */
  override def toNetworkData(): NetworkTransformData = NetworkTransformData(
    bodyDef.angle,
    bodyDef.angularVelocity,
    new Vector2R(bodyDef.position),
    new Vector2R(bodyDef.linearVelocity)
  )

  // functions delegating to body
  def setBody(body: Body): Unit = this.body = body
  def _getBody(): Body = body

  def getLocalPoint(p: Vector2R): Vector2 = body.getLocalPoint(tmp.set(p))

  /**
   * Each setter writes the body first when one is attached, then always updates bodyDef so later
   * reads see the new value.
   */
  def setLinearVelocity(x: Float, y: Float): Unit = {
    if (body != null) body.setLinearVelocity(x, y)
    bodyDef.linearVelocity.set(x, y)
  }

  def setLinearVelocity(v: Vector2): Unit = {
    if (body != null) body.setLinearVelocity(v.x, v.y)
    bodyDef.linearVelocity.set(v.x, v.y)
  }

  def setLinearVelocity(v: Vector2R): Unit = {
    if (body != null) body.setLinearVelocity(v.x, v.y)
    bodyDef.linearVelocity.set(v.x, v.y)
  }

  def setAngularVelocity(av: Float): Unit = {
    if (body != null) body.setAngularVelocity(av)
    bodyDef.angularVelocity = av
  }

  def setTransform(x: Float, y: Float, angle: Float): Unit = {
    if (body != null) body.setTransform(x, y, angle)
    bodyDef.position.set(x, y)
    bodyDef.angle = angle
  }

  def setTransform(p: Vector2, angle: Float): Unit = {
    if (body != null) body.setTransform(p.x, p.y, angle)
    bodyDef.position.set(p)
    bodyDef.angle = angle
  }

  def setTransform(p: Vector2R, angle: Float): Unit = {
    if (body != null) body.setTransform(p.x, p.y, angle)
    bodyDef.position.set(p.x, p.y)
    bodyDef.angle = angle
  }

  /**
   * Each of these changes one part and passes the other part through unchanged from bodyDef.
   */
  def setAngle(angle: Float): Unit = setTransform(bodyDef.position, angle)
  def setPosition(p: Vector2R): Unit = setTransform(p, bodyDef.angle)
  def setPosition(p: Vector2): Unit = setTransform(p, bodyDef.angle)
  def setPosition(x: Float, y: Float): Unit = setTransform(x, y, bodyDef.angle)

  /**
   * Each force and impulse call passes true, so the body is woken.
   */
  def applyForceToCenter(force: Vector2R): Unit = body.applyForceToCenter(force.x, force.y, true)
  def applyForceToCenter(hForce: Float, vForce: Float): Unit = body.applyForceToCenter(hForce, vForce, true)

  def applyLinearImpulse(impulse: Vector2, position: Vector2): Unit =
    body.applyLinearImpulse(impulse.x, impulse.y, position.x, position.y, true)

  /**
   * The impulse is applied at the position stored in bodyDef.
   */
  def applyLinearImpulse(impulse: Vector2): Unit =
    body.applyLinearImpulse(impulse.x, impulse.y, position.x, position.y, true)

  def applyLinearImpulse(impulseX: Float, impulseY: Float): Unit =
    body.applyLinearImpulse(impulseX, impulseY, position.x, position.y, true)

  def applyAngularImpulse(impulse: Float): Unit = body.applyAngularImpulse(impulse, true)
  def applyAngularForce(force: Float): Unit = body.applyTorque(force, true)

  def getMass: Float = body.getMass
}
