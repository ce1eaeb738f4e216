/*
 * Builds a giant enemy from its creation data and turns a live giant back into that data. The
 * entity-to-data `convert` keeps only position, the defense flag and the ID, and it is registered
 * on the entity through `Convertible2DataC` so the other `convert` can rebuild it. The
 * data-to-entities `convert` makes the giant's body with four fixtures, asks the `EntityCreator`
 * for its child entities at fixed ID offsets, and stores references to the children and sensors in
 * `GiantC`. Components are then chosen by context: particles for client or map editor, and server
 * or client networking.
 */
package entities.enemies

import com.badlogic.gdx.math.{Vector2 => Vector2d}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.networking._
import components._
import components.identity._
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.{EntityCreator, _}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.dorririx.HeroSensor
import systems.FixtureRef

import scala.collection.mutable

object Giant2DataConverter extends Entity2DataConverter {

  /**
   * Copies the transform position into a fresh vector before wrapping it, and carries over only
   * `hasDefenses` and the ID; every other runtime state is lost on the round trip.
   */
  def convert(entity: Entity): GiantCreationData = {
    val position = new Vector2d(entity.comp[TransformC].position)
    GiantCreationData(new Vector2R(position), entity.comp[GiantC].hasDefenses, entity.ID)
  }

  /**
   * Returns the giant first, then the front stomper, hook points, tentacle entities, weak points
   * and laser entities, all built at the giant's position. Example: a giant with ID 100 gets the
   * front stomper 104, hook points 105 to 108, weak points 110 to 114, tentacle 120 and laser 160.
   */
  def convert(data: GiantCreationData, context: EntityCreator.Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = true, 10, 1)
    bd.bullet = true

    val radius = 9f
    val fd = mutable.MutableList[FixtureData]()
    // Fixture 0 is the solid body, a circle of radius 9 that collides only with ground; `FeelerC`
    // is given this fixture too.
    val f = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createCircleShape(radius),
        density = 0.04f, friction = 1, isSensor = false,
        cc = Set(CollisionCategory.Elements),
        cm = Set(CollisionCategory.Ground)
      ),
      fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 0, particleCollider = false
    )
    // Fixture 1 is a player sensor box 46 by 54, shifted up 16 from the body centre, read as the
    // bolster sensor.
    val fBolsterSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createBoxShape(size = new Vector2d(46, 54), offset = new Vector2d(0, 16)),
        density = 0f, friction = 1, isSensor = true,
        cc = Set(CollisionCategory.Enemy), cm = CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 1, particleCollider = false
    )
    // Fixtures 2 and 3 are mirrored player sensors, 8 by 4 boxes at x -4 and x 4, nine units below
    // the centre, used as the left and right stomp sensors.
    val fLeftStompSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createBoxShape(size = new Vector2d(8, 4), offset = new Vector2d(-4, -9), angle = 0),
        density = 0f, friction = 1, isSensor = true,
        cc = Set(CollisionCategory.Elements), cm = CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 2, particleCollider = false
    )
    val fRightStompSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createBoxShape(size = new Vector2d(8, 4), offset = new Vector2d(4, -9), angle = 0),
        density = 0f, friction = 1, isSensor = true,
        cc = Set(CollisionCategory.Elements), cm = CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 3, particleCollider = false
    )
    // Appending in this order leaves each fixture's list position equal to its `fixtureIndex`.
    fd += f
    fd += fBolsterSensor
    fd += fLeftStompSensor
    fd += fRightStompSensor

    // Child entities get IDs at fixed offsets from the giant's own ID
    val laserEntities = ec.createEntities(RangerCreationData(data.position, 0, standalone = false, new EntityID(data.entityID.value + 60)))
    val frontStomper = createFrontStomper(new EntityID(data.entityID.value + 4), data.position, context)
    // Each of the four hook points keeps only the head of its created list, so any extra entities
    // the creator returns are dropped. All entities from the five weak-point calls are kept by
    // `flatMap`.
    val hookPoints = for (i <- 0 until 4) yield ec.createEntities(HookLineCreationData(Array(data.position), standalone = false, new EntityID(data.entityID.value + 5 + i))).head
    val weakPoints = (0 until 5).flatMap(i => ec.createEntities(
      WeakPointCreationData(
        data.position, isBlocker = false, addsToCombo = true, dtConfig = DashTargetC.One,
        multiplicity = 1, visualScale = 1f, new EntityID(data.entityID.value + 10L + i)
      )
    ))
    val tentacleEntities = ec.createEntities(TentacleCreationData(new EntityID(-1), data.position, 0, awake = false, initiallyHidden = true, canTurn = true, left = true, new EntityID(data.entityID.value + 20)))
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)
    e.addComponent(transform)
      .addComponent(new CameraFollowingC(hard = false, 20f, new Vector2d(0, 20), active = false))
      .addComponent(new Convertible2DataC[GiantCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 120f, Some(transform)))
      .addComponent(new GiantC(
        data.hasDefenses,
        leftStompSensor = new HeroSensor(new FixtureRef(fLeftStompSensor), 0),
        rightStompSensor = new HeroSensor(new FixtureRef(fRightStompSensor), 0),
        bolsterSensor = new HeroSensor(new FixtureRef(fBolsterSensor), 0),
        new ROEntityRef(tentacleEntities.head.ID),
        new ROEntityRef(laserEntities.head.ID), new ROEntityRef(frontStomper.ID),
        hookPoints.map(hp => new ROEntityRef(hp.ID)), weakPoints.map(wp => new ROEntityRef(wp.ID)))
      )
      .addComponent(new SnapshotC())
      .addComponent(new FeelerC(new FixtureRef(f)))
      .addComponent(new EnemyC(alive = true, showIndicator = false, IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new TalkingC(new Vector2d(-7f, 25f)))

    // Particles are never added on a pure server.
    if (context.isClient || context.isMapeditor)
      e.addComponent(new ParticleC())

    // Any context that is not the server, the map editor included, gets client networking. There,
    // transform, enemy, health and giant updates each go to their own strategy, and prediction is
    // off.
    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3), new Tick(1)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      cn.addStrategy(new ClientNetworkHealthStrategy(), classOf[NetworkHealthData])
      cn.addStrategy(new ClientNetworkGiantStrategy(), classOf[NetworkGiantData])
      e.addComponent(cn)
    }
    e :: frontStomper :: hookPoints.toList ::: tentacleEntities.toList ::: weakPoints.toList ::: laserEntities
  }

  /**
   * Builds a kinematic sensor bar, 11 by 1.1, at the giant's spawn position. Its
   * `disableCollision` returns true for every pair, and `PlayerKillerC` watches fixture 0 but
   * starts inactive. The client only syncs the transform, and no particles are added.
   */
  private def createFrontStomper(entityID: EntityID, position: Vector2R, context: EntityCreator.Context): Entity = {
    val e = new Entity(entityID)

    val bd = Box2DUtils.createBodyDef(position.toMutable, BodyType.KinematicBody, fixedRotation = false, 0, 0)
    bd.bullet = true

    val fd = mutable.MutableList[FixtureData]()
    fd += new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createBoxShape(size = new Vector2d(11, 1.1f), offset = new Vector2d(0, 0.3f), angle = 0),
        density = 0, friction = 1, isSensor = true, cc = Set(CollisionCategory.Enemy), CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 0, particleCollider = false, disableCollision = (fa, fb) => true
    )

    e.addComponent(new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true))
      .addComponent(new SnapshotC())
      .addComponent(new PlayerKillerC(fixtureIndices = Set(0), isActive = false))

    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3), new Tick(1)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      e.addComponent(cn)
    }
  }
}
