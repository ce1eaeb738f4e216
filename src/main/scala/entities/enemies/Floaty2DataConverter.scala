/*
 * Converts both ways between a floaty enemy entity and FloatyCreationData. The one-argument
 * convert reads position and angle back into data, and Convertible2DataC keeps that function on
 * the entity. The three-argument convert builds the body with three fixtures: the main collider, a
 * soft separation circle and a hero sensor. Through the EntityCreator it also spawns four
 * tentacles and one hook line, stores references to them in FloatyC, and returns the floaty
 * followed by those entities.
 */
package entities.enemies

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.math.Vector2
import components.networking._
import components._
import components.identity.FloatyC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import entities.{EntityCreator, Entity2DataConverter, FloatyCreationData, HookLineCreationData, TentacleCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.dorririx.HeroPositionSensor;

object Floaty2DataConverter extends Entity2DataConverter{


  def convert(entity: Entity) = {
    // The libGDX Vector2 copy constructor detaches the returned position from the live transform.
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    FloatyCreationData(new Vector2R(position), angle, entity.ID)
  }

  def convert(data: FloatyCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val e = Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = false, linearDampening = 1f, gravityScale = 0)
    // Angular damping slows spins from collisions so the floaty settles back down.
    bd.angularDamping = 3.0f
    bd.angle = data.angle

    val fd = scala.collection.mutable.MutableList[FixtureData]()
    // The main collider is a radius 7 circle at fixture index 0, and it collides only with ground.
    val f = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(7f),
      0.005f, 0, isSensor = false, Set(CollisionCategory.Enemy), Set(CollisionCategory.Ground)),
      e.ID.value, 0, particleCollider = false)

    // Despite its name this radius 12 fixture is not a Box2D sensor; it is index 1, hits enemies
    // and ground, and SoftSeparatorC reads it.
    val fSoftColliderSensor = new FixtureData(
      Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(12f), 0f, 0f, isSensor = false,
        Set(CollisionCategory.Enemy),
        Set(CollisionCategory.Enemy, CollisionCategory.Ground)),
      e.ID.value, 1, particleCollider = false, (ab: systems.BodyUserData, bb: systems.BodyUserData) => true
    )

    // The real sensor is a radius 60 circle at index 2 that detects player categories;
    // HeroPositionSensor wraps it with a 12 distance threshold.
    val fHeroSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(60f), 0f, 0f, isSensor = true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players),
      e.ID.value, 2, particleCollider = false)

    // The list order matches the fixture indices 0, 1 and 2 passed above.
    fd += f
    fd += fSoftColliderSensor
    fd += fHeroSensor

    // tentacle and hook point IDs are offsets from the floaty's own ID
    val tentacleEntities = for (i <- 1 to 4) yield {
      // Tentacles 3 and 4 are the left ones.
      var left = i > 2
      // For a floaty with ID 100, the tentacles get IDs 112, 124, 136 and 148.
      ec.createEntities(TentacleCreationData(EntityID(-1), data.position, 0f, awake = false, initiallyHidden = true, canTurn = false, left, EntityID(data.entityID.value + 12*i)))
    }

    // The hook line starts with a single point at the floaty's position and takes ID 160 when the
    // floaty's ID is 100.
    val hookPointEntities = ec.createEntities(HookLineCreationData(Array(data.position), false, EntityID(data.entityID.value + 60)))


    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)
    e.addComponent(transform)
     .addComponent(new Convertible2DataC[FloatyCreationData](convert))
      .addComponent(new components.rendering.VisualAABBC(data.position.toMutable, 3.0f, Some(transform)))
     .addComponent(new ImpulseReceiverC())
      .addComponent(new FloatyC(heroChaseSensor = new HeroPositionSensor(new FixtureRef(fHeroSensor), distanceThreshold = 12f, rememberTime = new Tick(320L), cacheTime = new Tick(15L)),
        tentacleEntities.map(t => new ROEntityRef(t.head.ID)),
        new ROEntityRef(hookPointEntities.head.ID)
      ))
      .addComponent(new SnapshotC())
      .addComponent(new ActiveC(active = true))
      .addComponent(new EnemyC(alive = true, showIndicator = true, indicatorSetting = IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SoftSeparatorC(new FixtureRef(fSoftColliderSensor)))


    // Unlike the bullet, the floaty also gets particles in the map editor.
    if (context.isClient || context.isMapeditor)
      e.addComponent(new ParticleC())

    if (context.isServer)
      e.addComponent(new ServerNetworkC(sendEvery = new Tick(3)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(Some(LocalReconciliationTransform(1.0f, 0.1f))), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy, classOf[NetworkEnemyData])
      cn.addStrategy(new ClientNetworkHealthStrategy, classOf[NetworkHealthData])

      e.addComponent(cn)
    }

    // The floaty comes first, followed by every tentacle entity in index order and then the hook
    // line entities.
    List(e) ++ tentacleEntities.flatten ++ hookPointEntities
  }
}
