/*
 * Runs a Box2D world as an entity system: each added entity's body and fixtures are built by a
 * closure on the shared creation queue, which warmstart drains, and onStart steps the world once
 * per fixed tick unless stopped. updateEntity copies each body's state back into its body
 * definition and pushes queued property changes onto the body. A contact listener keeps a
 * ContactPart per body in both bodies' ongoingContacts, keyed by a symmetric hash of the fixture
 * pair, and fills in point, normal, penetration and impulse while solving. Raycasts share one
 * callback and result buffer and return the hits up to the nearest stopping fixture.
 */
package systems

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d._
import components.ContactPart
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import zenrelia.math.Vector2R
import config.Config._
import ecs.utils.ROEntityRef

import scala.collection.JavaConversions._

/**
 * With stopped set the world never steps, but bodies are still created and synced.
 */
class TransformS(val mm: MessageManager, val w: World, creationQueue: Box2DCreationQueue, val stopped: Boolean = false) extends EntitySystem[PhysicsCM, FixedTimeData] {
  /**
   * ContactParts removed by endContact are freed into this pool.
   */
  private val cpPool = new CPPool
  /**
   * Fixture unique ID to live fixture; filled on body creation, pruned by the remove listener, and
   * read by FixtureRef.
   */
  val fixtureMap = collection.mutable.Map[Long, Fixture]()

  /**
   * Tick of the current step, stamped onto contact parts begun during it.
   */
  private var tick = 0L

  def clearFixtureMap(): Unit =
    fixtureMap.clear()

  override def onStart(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    // Set before stepping, because beginContact runs inside w.step and reads it.
    tick = dt.tick
    // One fixed step with 5 velocity and 5 position iterations.
    if (!stopped) w.step(FixedDT, 5, 5)
  }

  w.setWarmStarting(false) // todo: have a play with this.
  w.setContinuousPhysics(true) // todo: also have a play with this

  /**
   * Live bodies made here; the remove listener decrements it.
   */
  private var bodyCount = 0

  override def onAddEntity(e: Entity, c: PhysicsCM, d: FixedTimeData): Unit = {
    // Nothing is built yet; the closure runs when warmstart processes the queue, ordered by the
    // component's creationTick and entity ID.
    creationQueue.add(e.ID, c.tc.creationTick, isJoint = false, () => {
      c.tc.creationTick = d.tick //reset creation time to actual creation.
      val b = w.createBody(c.tc.bodyDef)
      bodyCount += 1
      // Contact callbacks and raycasts cast this back to reach the component and entity.
      b.setUserData(new BodyUserData(c.tc, e))

      c.tc.fixtureDefs.foreach(x => {
        val fixture = b.createFixture(x.fixtureDef)
        // Carries the ID and index the contact hash is built from, and the veto checked in
        // preSolve and postSolve.
        fixture.setUserData(new FixtureUserData(b, x.fixtureDef, x.getFixtureID, x.fixtureIndex, x.particleCollider, x.disableCollision))
        fixtureMap += ((x.getFixtureID, fixture))
      })

      c.tc.setBody(b)
      c.tc.ongoingContacts.foreach(cp => {
        cp._2.eOther.setup(_engine.get) //setup all the refs.
      })

      // Fixture IDs leave fixtureMap before the body is destroyed, because the fixture list is
      // read from the body.
      c.tc.removeListeners += (() => {
        b.getFixtureList.foreach(fixture => {
          fixtureMap.remove(fixture.getUserData.asInstanceOf[FixtureUserData].uniqueID)
        })

        w.destroyBody(b)
        bodyCount -= 1
      })
    })
  }

  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    super.warmstart(td, cf)
    // Queued bodies and joints are created after the base warmstart.
    creationQueue.process()
  }

  override def updateEntity(e: Entity, dt: FixedTimeData, c: PhysicsCM): Unit = {
    // Copy back changeable values into the body def so the body def can be used as the template for the next fixedtimestep's body.
    val body = c.tc._getBody
    c.tc.bodyDef.position.set(body.getPosition)
    // Wraps the angle into [-pi, pi], e.g. 4 rad becomes 4 - 2pi ≈ -2.28; only a wrapped angle is
    // written back through setTransform.
    var angle = body.getAngle
    var changed = false
    while (angle > Math.PI.toFloat) {
      angle -= 2f * Math.PI.toFloat
      changed = true
    }
    while (angle < -Math.PI.toFloat) {
      angle += 2f * Math.PI.toFloat
      changed = true
    }
    if (changed) {
      c.tc.setTransform(c.tc.position, angle)
    }
    // Each queued property is compared with the body def, and only a differing value is applied to
    // the body and recorded in the def, so the def tracks what was last applied.
    val gravityScale = c.tc.gravityScaleQueue.get
    if (gravityScale != c.tc.bodyDef.gravityScale) {
      body.setGravityScale(gravityScale)
      c.tc.bodyDef.gravityScale = gravityScale
    }
    val linearDamping = c.tc.linearDampingQueue.get
    if (linearDamping != c.tc.bodyDef.linearDamping) {
      body.setLinearDamping(linearDamping)
      c.tc.bodyDef.linearDamping = linearDamping
    }
    val bodyType = c.tc.typeQueue.get
    if (bodyType != c.tc.bodyDef.`type`) {
      body.setType(bodyType)
      c.tc.bodyDef.`type` = bodyType
      // Records cleared here are not matched later, so endContact for those pairs finds nothing
      // and only prints a marker.
      c.tc.ongoingContacts.clear() //todo: Should probably fire removal events, or maybe make this more robust
    }
    val active = c.tc.activeQueue.get
    if (active != c.tc.bodyDef.active) {
      body.setActive(active)
      c.tc.bodyDef.active = active
    }
    // Velocity and angle reach the def only for components tracking them; the angle stored is the
    // wrapped one.
    if (c.tc.hasVelocity) {
      c.tc.bodyDef.linearVelocity.set(body.getLinearVelocity)
    }
    if (c.tc.hasAngle) {
      c.tc.bodyDef.angle = angle
      c.tc.bodyDef.angularVelocity = body.getAngularVelocity
    }
  }

  // Mirrors Box2D contacts into both bodies' ongoingContacts, keyed by the same hash in every
  // callback.
  w.setContactListener(new ContactListener {
    // Same hash for a fixture pair whichever fixture is A or B.
    private def calculateHash(faID: Long, fbID: Long, faIndex: Int, fbIndex: Int): Long = {
      // Symmetric in A and B: (5, 3, index 1, 2) and (3, 5, index 2, 1) both give 39 * 1000000 + 1002.
      val (hi, lo) = if (faID > fbID) (faID, fbID) else (fbID, faID)
      // Cantor pairing of the ordered IDs, shifted up six digits; the low digits hold the indices
      // in matching order, kept apart only while each index is below 1000.
      val s = hi + lo
      (s * (s + 1) / 2 + lo) * 1000000L + (if (faID > fbID) faIndex * 1000 + fbIndex else fbIndex * 1000 + faIndex)
    }

    override def beginContact(contact: Contact): Unit = {
      import contact._

      val fa = getFixtureA
      val fb = getFixtureB
      val udA = fa.getBody.getUserData.asInstanceOf[BodyUserData]
      val udB = fb.getBody.getUserData.asInstanceOf[BodyUserData]
      val fuda = fa.getUserData.asInstanceOf[FixtureUserData]
      val fudb = fb.getUserData.asInstanceOf[FixtureUserData]

      // Adds 100000 per child index so each child of a multi-child shape gets its own key.
      val faID = fuda.uniqueID + getChildIndexA * 100000
      val fbID = fudb.uniqueID + getChildIndexB * 100000
      val hash = calculateHash(faID, fbID, fuda.index, fudb.index)

      // One part per body, each naming the other entity and its own fixture index first; point,
      // normal, penetration and impulse start empty until preSolve or postSolve fill them.
      val acp = cpPool.newObject()
      acp.eOther = new ROEntityRef(udB.entity.ID)
      acp.eOther.setup(_engine.get)
      acp.thisFixtureIndex = fuda.index
      acp.otherFixtureIndex = fudb.index
      acp.collisionPoint = None
      acp.normal.set(0f, 0f)
      acp.penetration = 0f
      acp.normalImpulse = 0f
      acp.creationTick = tick
      val bcp = cpPool.newObject()
      bcp.eOther = new ROEntityRef(udA.entity.ID)
      bcp.eOther.setup(_engine.get)
      bcp.thisFixtureIndex = fudb.index
      bcp.otherFixtureIndex = fuda.index
      bcp.collisionPoint = None
      bcp.normal.set(0f, 0f)
      bcp.penetration = 0f
      bcp.normalImpulse = 0f
      bcp.creationTick = tick

      // An existing key only prints a marker; the new part then replaces the old one.
      if (udA.tc.ongoingContacts.contains(hash) || udB.tc.ongoingContacts.contains(hash)) {
        println("!!!!")
      }

      udA.tc.ongoingContacts += ((hash, acp))
      udB.tc.ongoingContacts += ((hash, bcp))
    }

    override def endContact(contact: Contact): Unit = {
      import contact._

      val fa = getFixtureA
      val fb = getFixtureB

      val udA = fa.getBody.getUserData.asInstanceOf[BodyUserData]
      val udB = fb.getBody.getUserData.asInstanceOf[BodyUserData]
      val fuda = fa.getUserData.asInstanceOf[FixtureUserData]
      val fudb = fb.getUserData.asInstanceOf[FixtureUserData]

      val faID = fuda.uniqueID + getChildIndexA * 100000
      val fbID = fudb.uniqueID + getChildIndexB * 100000
      val hash = calculateHash(faID, fbID, fuda.index, fudb.index)

      val udAContactPart = udA.tc.ongoingContacts.get(hash)
      val udBContactPart = udB.tc.ongoingContacts.get(hash)

      // Each side's part is removed and freed if present; a missing part only prints a marker.
      if (udAContactPart.isDefined) {
        val po = udA.tc.ongoingContacts.remove(hash)
        po.foreach(x => cpPool.free(x))
      } else {
        println("!")
      }

      if (udBContactPart.isDefined) {
        val po = udB.tc.ongoingContacts.remove(hash)
        po.foreach(x => cpPool.free(x))
      } else {
        println("!")
      }
    }

    // Both parts get the first manifold point and penetration; B's part gets the manifold normal
    // (pointing A to B) and A's part its negation.
    private def updateContact(contact: Contact, cpa: Option[ContactPart], cpb: Option[ContactPart]) = {
      val wm = contact.getWorldManifold
      val numContactPoints = wm.getNumberOfContactPoints
      var penetration = 0f
      var collisionPoint: Option[Vector2] = None
      if (numContactPoints > 0) { //contacts can have no contact points.
        // Box2D separation is negative while overlapping, so negating gives a positive depth.
        penetration = -wm.getSeparations()(0)
        collisionPoint = Some(new Vector2(wm.getPoints()(0)))
      }
      val normal = wm.getNormal

      cpa match {
        case Some(cp) =>
          cp.collisionPoint = collisionPoint
          cp.penetration = penetration
          cp.normal.set(-normal.x, -normal.y)
        case None     => println("Contact not found via hash")
      }
      cpb match {
        case Some(cp) =>
          cp.collisionPoint = collisionPoint
          cp.penetration = penetration
          cp.normal.set(normal)
        case None     => println("Contact not found via hash")
      }
    }

    override def preSolve(contact: Contact, oldManifold: Manifold): Unit = {
      import contact._
      val fa = getFixtureA
      val fb = getFixtureB
      val fuda = fa.getUserData.asInstanceOf[FixtureUserData]
      val fudb = fb.getUserData.asInstanceOf[FixtureUserData]
      val udA = fa.getBody.getUserData.asInstanceOf[BodyUserData]
      val udB = fb.getBody.getUserData.asInstanceOf[BodyUserData]

      // A veto by either fixture disables the contact for this step and refreshes its records; an
      // allowed contact returns without touching them.
      if (fuda.disableCollisions(udA, udB) || fudb.disableCollisions(udB, udA)) {
        contact.setEnabled(false)
      } else {
        return
      }

      val faID = fuda.uniqueID + getChildIndexA * 100000
      val fbID = fudb.uniqueID + getChildIndexB * 100000
      val hash = calculateHash(faID, fbID, fuda.index, fudb.index)

      updateContact(contact, udA.tc.ongoingContacts.get(hash), udB.tc.ongoingContacts.get(hash))
    }

    override def postSolve(contact: Contact, impulse: ContactImpulse): Unit = {
      import contact._
      val fa = getFixtureA
      val fb = getFixtureB
      val fuda = fa.getUserData.asInstanceOf[FixtureUserData]
      val fudb = fb.getUserData.asInstanceOf[FixtureUserData]
      val udA = fa.getBody.getUserData.asInstanceOf[BodyUserData]
      val udB = fb.getBody.getUserData.asInstanceOf[BodyUserData]

      // Vetoed pairs are skipped; allowed pairs get point, normal and penetration refreshed after
      // solving.
      if (fuda.disableCollisions(udA, udB) || fudb.disableCollisions(udB, udA)) {
        return
      }

      val faID = fuda.uniqueID + contact.getChildIndexA * 100000
      val fbID = fudb.uniqueID + contact.getChildIndexB * 100000
      val hash = calculateHash(faID, fbID, fuda.index, fudb.index)

      val cpa = udA.tc.ongoingContacts.get(hash)
      val cpb = udB.tc.ongoingContacts.get(hash)

      updateContact(contact, cpa, cpb)

      // A missing part is skipped; only the first point's normal impulse is kept.
      if (impulse.getCount > 0) {
        cpa.foreach(_.normalImpulse = impulse.getNormalImpulses()(0))
        cpb.foreach(_.normalImpulse = impulse.getNormalImpulses()(0))
      }
    }
  })

  /**
   * One accepted ray hit: fraction along the ray (0 at start, 1 at end), fixture, entity, world
   * point and surface normal.
   */
  case class HitData(fraction: Float, fixture: Fixture, entity: Entity, position: Vector2R, normal: Vector2R)

  /**
   * Per-call raycast state, reset by each raycastProper, so a filter must not start another
   * raycast.
   */
  private val rf = collection.mutable.ListBuffer[HitData]()
  private var closestStopFraction = 1f
  /**
   * Filter of the raycast in progress, returning (interesting, stop).
   */
  private var fcb: (Fixture, Entity) => (Boolean, Boolean) = _
  private val cb = new RayCastCallback {
    // Interesting fixtures are recorded; a stopping fixture clips the ray to its fraction and
    // lowers closestStopFraction, while returning 1 leaves the ray unclipped.
    override def reportRayFixture(fixture: Fixture, point: Vector2, normal: Vector2, fraction: Float): Float = {
      val entity = fixture.getBody.getUserData.asInstanceOf[BodyUserData].entity
      val (interesting, stop) = fcb(fixture, entity)
      if (interesting) rf += HitData(fraction, fixture, entity, new Vector2R(point), new Vector2R(normal))
      if (stop) {
        closestStopFraction = Math.min(fraction, closestStopFraction)
        fraction
      }
      else
        1f
    }
  }

  /*
    Raycast callback has 3 modes:
    * return -1: ignore this fixture and continue
    * return 0: terminate the ray cast
    * return fraction to clip the ray for closest hit
   */
  type FixtureCallback = (Fixture, Entity) => (Boolean, Boolean) // (interesting, stop)

  /**
   * Vector overloads convert to floats and delegate to the float version.
   */
  def raycastProper(from: Vector2, to: Vector2, fixtureCB: FixtureCallback): collection.mutable.ListBuffer[HitData] =
    raycastProper(from.x, from.y, to.x, to.y, fixtureCB)

  def raycastProperR(from: Vector2, to: Vector2R, fixtureCB: FixtureCallback): collection.mutable.ListBuffer[HitData] =
    raycastProper(from.x, from.y, to.x.toFloat, to.y.toFloat, fixtureCB)

  def raycastProper(from: Vector2R, to: Vector2R, fixtureCB: FixtureCallback): collection.mutable.ListBuffer[HitData] =
    raycastProper(from.x.toFloat, from.y.toFloat, to.x.toFloat, to.y.toFloat, fixtureCB)

  def raycastProper(fromX: Float, fromY: Float, toX: Float, toY: Float, fixtureCB: FixtureCallback): collection.mutable.ListBuffer[HitData] = {
    // Box2D reports fixtures in no fixed order, so every interesting hit is kept and those beyond
    // the nearest stop are then dropped; with stops at 0.6 and 0.3, a hit at 0.5 stays and one at
    // 0.7 goes.
    rf.clear()
    closestStopFraction = 1f
    fcb = fixtureCB
    if (Vector2.dst2(fromX, fromY, toX, toY) >= Float.MinPositiveValue) // skip zero-length rays
      w.rayCast(cb, fromX, fromY, toX, toY)
    // Returns a new buffer in report order, not sorted by fraction.
    rf.filter(hd => hd.fraction <= closestStopFraction)
  }

  // For these simple modes, rely on the engine's ability to terminate rays early to stop processing.
  def raycastSimple(fromX: Float, fromY: Float, toX: Float, toY: Float, fixtureCB: (Fixture, Entity) => Boolean): Option[HitData] =
    // Every interesting fixture also stops the ray, so each later report lies within the clipped
    // ray and the last kept hit is the nearest; None when nothing matched.
    raycastProper(fromX, fromY, toX, toY, (f, e) => {val r = fixtureCB(f, e); (r, r)}).lastOption
  def raycastSimple(from: Vector2, to: Vector2, fixtureCB: (Fixture, Entity) => Boolean): Option[HitData] =
    raycastProper(from, to, (f, e) => {val r = fixtureCB(f, e); (r, r)}).lastOption
  def raycastSimple(from: Vector2R, to: Vector2R, fixtureCB: (Fixture, Entity) => Boolean): Option[HitData] =
    raycastProper(from, to, (f, e) => {val r = fixtureCB(f, e); (r, r)}).lastOption
  def raycastSimple(from: Vector2, to: Vector2R, fixtureCB: (Fixture, Entity) => Boolean): Option[HitData] =
    raycastProperR(from, to, (f, e) => {val r = fixtureCB(f, e); (r, r)}).lastOption
}
