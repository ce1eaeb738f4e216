/*
 * Sensors that read a transform's ongoing contacts, keep those between the given sensor fixture
 * and the given other-fixture index whose other entity has a TransformC and passes the subclass
 * filter, then report either the nearest match, that match's last known position, or every match.
 * EntitySensor and EntityPositionSensor rescan only when their countdown reaches zero and return
 * the cached answer in between. PersistentEntitySensor feeds an EntitySensor result and an
 * EntityRef into a caller-supplied function and writes the choice back into the ref. The concrete
 * classes at the end pick living heroes, dash targets in their "base" state, or hookables that
 * someone may hook.
 */
package systems.dorririx

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.ContactPart
import components.DashTargetC
import components.HookableC
import components.TransformC
import components.identity.HeroC
import ecs.utils.{EntityRef, Tick}
import ecs.{Engine, Entity, EntityID}
import zenrelia.math.Vector2R
import systems.FixtureRef
import utils.Implicits._

/**
  * Helper to avoid checking n entities for m components each.
  */
abstract class EntitySensor(val sensorFixture: FixtureRef, val otherFixtureIndex: Int = 0, val cacheTime: Int = 30) {

  private var cache: Option[Entity] = None
  /**
   * MathUtils.random(int, int) is inclusive, so the first rescan lands anywhere from 0 to
   * cacheTime calls in, spreading rescans of many sensors over different frames.
   */
  private var cacheTTL = MathUtils.random(0, cacheTime) // smear load

  /**
    * Updates and calls cached value if necessary.
    */
  def update(tc: TransformC,
             targetFilter: (Entity, Vector2, Vector2) => Boolean = (x, y, z) => true): Option[Entity] = {
    // After a rescan the TTL is cacheTime, so with cacheTime 30 the next 30 calls return the cache
    // and a rescan happens every 31st call.
    if (cacheTTL > 0) {
      cacheTTL -= 1
      cache
    } else {
      cacheTTL = cacheTime

        // if we hook something that is different from the fixture we sense from,
        // we want to check against the fixture we don't sense from
      val targets =
        tc.ongoingContacts.values
          .filter(t =>
            t.otherFixtureIndex == otherFixtureIndex &&
              t.eOther().has[TransformC] &&
              t.thisFixtureIndex == sensorFixture.getFixtureIndex &&
              filter(t)
            )
          .map(_.eOther())

      // Keeps the candidate with the smallest squared distance that passes targetFilter; starting
      // from Float.MaxValue gives None when nothing passes, and on equal distance a later entity
      // replaces the earlier one, since a._2 < dst is false.
      val target = targets.foldLeft[(Option[Entity], Float)]((Option.empty, Float.MaxValue)) {
        case (a, b) =>
          val dst = b.comp[TransformC].position.dst2(tc.position)
          if ((a._2 < dst) || !targetFilter(b, tc.position, b.comp[TransformC].position)) a
          else (Some(b), dst)
      }._1

      // A miss is cached as None too, so an entity appearing right after a rescan goes unseen
      // until the next one.
      cache = target

      target
    }
  }

  def copyWithoutEngine(): EntitySensor

  protected def filter(t: ContactPart): Boolean
}

/**
  * Helper to avoid checking n entities for m components each. Also provides a seek behavior,
  * i.e. will return last known position for some frames after not finding target.
  */
abstract class EntityPositionSensor(val sensorFixture: FixtureRef,
                                    val distanceThreshold: Float,
                                    val otherFixtureIndex: Int = 0,
                                    val rememberTime: Tick,
                                    val cacheTime: Tick = new Tick(30L)) {

  private var cache: Option[Vector2R] = None
  /**
   * Starts at 1 or more, so the first update never rescans.
   */
  private var cacheTTL: Tick = new Tick(MathUtils.random(1L, cacheTime.value))
  private var rememberTTL: Tick = rememberTime

  /**
   * Zeroing both countdowns forces the next update to drop any remembered position and rescan at
   * once.
   */
  def forget() {
    cache = None
    cacheTTL = new Tick(0L)
    rememberTTL = new Tick(0L)
  }

  /**
    * Updates and calls cached value if necessary.
    */
  def update(tc: TransformC,
             targetFilter: (Entity, Vector2, Vector2) => Boolean = (x, y, z) => true): Option[Vector2R] = {

    // The remember countdown runs on every call, cached or not; when it reaches zero the
    // remembered position is dropped and a rescan is forced on this same call.
    if (rememberTTL > new Tick(0L)) { rememberTTL = rememberTTL - new Tick(1L) } else { cache = None; cacheTTL = new Tick(0L) }
    if (cacheTTL > new Tick(0L)) {
      cacheTTL = cacheTTL - new Tick(1L)
      cache
    } else {
      cacheTTL = cacheTime

        // if we hook something that is different from the fixture we sense from,
        // we want to check against the fixture we don't sense from
      val targets =
        tc.ongoingContacts.values
          .filter(t =>
                    t.otherFixtureIndex == otherFixtureIndex &&
                    t.eOther().has[TransformC] &&
                    t.thisFixtureIndex == sensorFixture.getFixtureIndex &&
                    filter(t)
                  )
          .map(_.eOther())

      val target = targets.foldLeft[(Option[Entity], Float)]((Option.empty, Float.MaxValue)) {
        case (a, b) =>
          val dst = b.comp[TransformC].position.dst2(tc.position)
          if ((a._2 < dst) || !targetFilter(b, tc.position, b.comp[TransformC].position)) a
          else (Some(b), dst)
      }._1

      // On a hit the position is copied and remembering restarts; on a miss the old position is
      // kept so the caller can seek towards it, unless the sensor is already within
      // distanceThreshold of it, e.g. threshold 1, remembered (5,0), own position (4.5,0) gives
      // 0.5 and clears it.
      target match {
        case Some(t) =>
          rememberTTL = rememberTime
          cache = Some(new Vector2R(t.comp[TransformC].position))
        case None =>
          if (cache.isDefined) {
            // Uses true distance, not squared, so distanceThreshold is in plain world units.
            if (tc.position.dst(cache.get) < distanceThreshold) {
              cache = None
              rememberTTL = new Tick(0L)
            }
          }
      }

      cache
    }
  }

  /**
   * Changes no countdown, so the injected position lasts until the remember countdown expires or a
   * rescan without a hit clears it on arrival.
   */
  def setPosition(p: Vector2) {
    cache = Some(new Vector2R(p))
  }

  def copyWithoutEngine(): EntityPositionSensor

  protected def filter(t: ContactPart): Boolean
}

/**
  * Helper to avoid checking n entities for m components each.
  */
abstract class MultiEntitySensor(val sensorFixture: FixtureRef, val otherFixtureIndex: Int = 0) {

  /**
   * No caching here: contacts are filtered again on every call.
   */
  def update(tc: TransformC): Iterable[Entity] = {
    val targets =
      tc.ongoingContacts.values
        .filter(
          t =>
            filter(t) &&
            t.otherFixtureIndex == otherFixtureIndex &&
            t.eOther().has[TransformC] &&
            t.thisFixtureIndex == sensorFixture.getFixtureIndex
        )
        .map(_.eOther)

    // Each stored eOther accessor is invoked here to resolve the entity.
    targets.map(_())
  }

  def copyWithoutEngine(): MultiEntitySensor

  protected def filter(t: ContactPart): Boolean
}

/**
  * Helper to fake persistance on an entitysensor.
  */
abstract class PersistentEntitySensor(es: EntitySensor) {

  protected val persisted: EntityRef = new EntityRef

  def setup(engine: Engine) = persisted.setup(engine)

  def setPersisted(entity: Entity): Unit = persisted.set(entity)

  def update(tc: TransformC,
             updateSetting: (Option[Entity], Option[Entity]) => Option[Entity], // (New, Persisted) -> Setting
             entityFilter: (Entity, Vector2, Vector2) => Boolean = (x, y, z) => true): Option[Entity] = {
    // The wrapped sensor's caching still applies, so sensorReported may be a cached value.
    val sensorReported = es.update(tc, targetFilter = entityFilter) // maybe get new entity
    // The caller decides between the fresh result and the resolved persisted entity; whatever it
    // returns becomes the new persisted value for later calls.
    val f = updateSetting(sensorReported, persisted.tryToResolve())
    persisted.set(f) // write def through to ref
    f
  }

  def correctTowards(other: PersistentEntitySensor, easingFactor: Float): Unit = {
    // Only the other's entity ID is adopted, stored without resolving it.
    persisted.setUnset(other.persisted.getEntityID)
  }

  def setUnset(ID: EntityID): Unit = persisted.setUnset(ID)

  def getEntityID: EntityID = persisted.getEntityID

  def copyWithoutEngine(): PersistentEntitySensor
}

// implementations

class HeroSensor(sensorFixture: FixtureRef, cacheTime: Int) extends EntitySensor(sensorFixture, 0, cacheTime) {
  /**
   * Accepts only entities with a HeroC whose state machine has "living" active.
   */
  protected def filter(t: ContactPart): Boolean = t.eOther().compOption[HeroC].exists(_.sm.isActive("living"))

  def copyWithoutEngine(): HeroSensor = new HeroSensor(sensorFixture.copyWithoutEngine(), cacheTime)
}

class HeroPositionSensor(sensorFixture: FixtureRef,
                         distanceThreshold: Float,
                         rememberTime: Tick,
                         cacheTime: Tick)
    extends EntityPositionSensor(sensorFixture, distanceThreshold, 0, rememberTime, cacheTime) {
  protected def filter(t: ContactPart): Boolean = t.eOther().compOption[HeroC].exists(_.sm.isActive("living"))

  override def copyWithoutEngine(): HeroPositionSensor =
    new HeroPositionSensor(sensorFixture.copyWithoutEngine(), distanceThreshold, rememberTime, cacheTime)
}

class MultiHeroSensor(sensorFixture: FixtureRef) extends MultiEntitySensor(sensorFixture, 0) {
  protected def filter(t: ContactPart): Boolean = t.eOther().compOption[HeroC].exists(_.sm.isActive("living"))

  def copyWithoutEngine(): MultiHeroSensor = new MultiHeroSensor(sensorFixture.copyWithoutEngine())
}

class PersistentHeroSensor(es: HeroSensor) extends PersistentEntitySensor(es) {
  def copyWithoutEngine(): PersistentHeroSensor = {
    val s = new PersistentHeroSensor(es.copyWithoutEngine())
    // The copy keeps the persisted entity only as an ID, set through setUnset rather than set.
    s.persisted.setUnset(persisted.getEntityID)
    s
  }
}

class DashTargetSensor(sensorFixture: FixtureRef) extends MultiEntitySensor(sensorFixture, 0) {
  protected def filter(t: ContactPart): Boolean = t.eOther().compOption[DashTargetC].exists(_.sm.isActive("base"))

  def copyWithoutEngine(): DashTargetSensor = new DashTargetSensor(sensorFixture.copyWithoutEngine())
}

class HookTargetSensor(sensorFixture: FixtureRef) extends MultiEntitySensor(sensorFixture, 0) {
  /**
   * Hookable entities count only while hookingAllowedBy is non-empty.
   */
  protected def filter(t: ContactPart): Boolean = t.eOther().compOption[HookableC].exists(_.hookingAllowedBy.nonEmpty)

  def copyWithoutEngine(): HookTargetSensor = new HookTargetSensor(sensorFixture.copyWithoutEngine())
}
