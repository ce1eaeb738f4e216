/*
 * Converts a sparrow enemy between its ECS entity and SparrowCreationData, and builds the bullets
 * it fires. Building from data gives a dynamic, non-rotating, gravity-free body with three circle
 * fixtures. It also makes seven bullets through createBullet and adds shooter, sensor, enemy and
 * interpolation components. The context then picks the networking side: a server gets a
 * ServerNetworkC, and any other context gets a ClientNetworkC with one strategy per kind of
 * network data. Only client contexts get particles. Reading back keeps only position and ID.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.SparrowC
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, LocalReconciliationTransform, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, EntityID}
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, SparrowCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.dorririx.{HeroSensor, ProjectileShooter}

import scala.collection.mutable

object Sparrow2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): SparrowCreationData = {
    // Copies the body position into a new Vector2, so the data does not hold the transform's own
    // vector.
    val position = new Vector2(entity.comp[TransformC].position)
    SparrowCreationData(new Vector2R(position), entity.ID)
  }

  def convert(data: SparrowCreationData, context: Context): List[Entity] = {
    val e: Entity = Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable,
      BodyType.DynamicBody,
      fixedRotation = true,
      linearDampening = 1f,
      gravityScale = 0f
    )
    val radius = 0.8f

    // Fixtures are appended in the order f, fSensor, fHeroSensor, which matches the indices 0, 1
    // and 2 given to each FixtureData.
    val fd = mutable.MutableList[FixtureData]()
    // This is the only solid fixture; it is in the Elements and HeroDashTarget categories and
    // collides only with ground and the hero's dash.
    val f = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius),
        density = 0.1f,
        friction = 1f,
        isSensor = false,
        cc = Set(CollisionCategory.Elements, CollisionCategory.HeroDashTarget),
        cm = Set(CollisionCategory.Ground, CollisionCategory.HeroDash)
      ),
      e.ID.value,
      0,
      particleCollider = false
    )
    // Same radius as the body, but as an Enemy-category sensor it reports overlaps with players
    // without pushing them.
    val fSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius),
        density = 0f,
        friction = 1f,
        isSensor = true,
        cc = Set(CollisionCategory.Enemy),
        cm = CollisionCategory.Players
      ),
      e.ID.value,
      1,
      particleCollider = false
    )

    // This 16-unit sensor is the one the SparrowC's HeroSensor tracks through its FixtureRef.
    val fHeroSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(16f),
        density = 0f,
        friction = 1f,
        isSensor = true,
        cc = Set(CollisionCategory.Elements),
        cm = CollisionCategory.Players
      ),
      e.ID.value,
      2,
      particleCollider = false
    )

    fd += f
    fd += fSensor
    fd += fHeroSensor

    // Bullets take the IDs starting at the sparrow's ID + 10
    val bullets = (0 until 7).toList.map(i => createBullet(data.position, new EntityID(data.entityID.value + 10 + i), context))
    val bulletRefs = bullets.map(b => new ROEntityRef(b.ID))

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)
    e.addComponent(
        transform
      )
      .addComponent(new RadiusC(radius))
      .addComponent(
        new Convertible2DataC((entity: Entity) =>
          Sparrow2DataConverter.convert(entity)
        )
      )
      .addComponent(
        new VisualAABBC(
          new Vector2(data.position.toMutable),
          3f,
          Some(transform)
        )
      )
      .addComponent(new ImpulseReceiverC())
      .addComponent(
        new SparrowC(heroSensor = new HeroSensor(new FixtureRef(fHeroSensor), 30))
      )
      .addComponent(
        new ProjectileShooterC(
          ps = new ProjectileShooter(
            projectiles = bulletRefs,
            reloadTimes = Seq(new Tick(60)),
            aimFixTime = new Tick(10)
          )
        )
      )
      .addComponent(new SnapshotC())
      .addComponent(
        new EnemyC(
          alive = true,
          showIndicator = true,
          indicatorSetting = components.IdleEnemyIndicatorSetting
        )
      )
      .addComponent(
        new InterpolationTransformC(transform)
      )

    // This check is separate from the server branch below, so a context that is neither server nor
    // client still gets a ClientNetworkC but no particles.
    if (context.isClient()) {
      e.addComponent(new ParticleC())
    }

    if (context.isServer())
      e.addComponent(new ServerNetworkC(new Tick(3)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict = predict)
      // The sparrow's transform uses local reconciliation with values 1 and 0.1, while its bullets
      // use the plain transform strategy.
      cn.addStrategy(
        new ClientNetworkTransformStrategy(Some(LocalReconciliationTransform(1f, 0.1f))),
        classOf[NetworkTransformData]
      )
      cn.addStrategy(
        new ClientNetworkEnemyStrategy(),
        classOf[NetworkEnemyData]
      )
      cn.addStrategy(
        new ClientNetworkHealthStrategy(),
        classOf[NetworkHealthData]
      )
      cn.addStrategy(
        new ClientNetworkProjectileShooterStrategy(),
        classOf[NetworkProjectileShooterData]
      )

      e.addComponent(cn)
    }

    List(e) ++ bullets
  }

  /**
   * Builds one pooled bullet at the parent's position, with ActiveC off at creation.
   */
  def createBullet(parentPos: Vector2R, id: EntityID, context: Context): Entity = {
    val e = Entity(id)

    val bd = Box2DUtils.createBodyDef(
      parentPos.toMutable,
      BodyType.DynamicBody,
      fixedRotation = true,
      linearDampening = 0f,
      gravityScale = 0f
    )
    // Box2D's bullet flag turns on continuous collision for this body, so fast movement does not
    // skip past thin fixtures.
    bd.bullet = true

    // The mask covers enemies, ground and all player categories; the disableCollision callback
    // returns true for every pair it is given.
    val baseFixture = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(0.1f),
        density = 0.01f,
        friction = 0f,
        isSensor = false,
        cc = Set(CollisionCategory.Enemy),
        cm = Set(CollisionCategory.Enemy, CollisionCategory.Ground) ++ CollisionCategory.Players
      ),
      e.ID.value,
      0,
      particleCollider = false,
      disableCollision = (_, _) => true
    )

    val fd = List(baseFixture)
    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = true)

    e.addComponent(
        transform
      )
      .addComponent(new EnemyProjectileC(new Tick(0), 1f))
      .addComponent(new ActiveC(active = false))
      .addComponent(new SnapshotC())
      .addComponent(
        new InterpolationTransformC(transform)
      )

    // A server sends with a ServerNetworkC; other sides apply transform, enemy-bullet and
    // active-state data, each through its own strategy.
    if (context.isServer())
      e.addComponent(new ServerNetworkC(new Tick(3)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict = predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(), classOf[NetworkTransformData])
      cn.addStrategy(
        new ClientNetworkEnemyBulletStrategy(),
        classOf[NetworkEnemyBulletData]
      )
      cn.addStrategy(
        new ClientNetworkActiveStrategy(),
        classOf[NetworkActiveData]
      )

      e.addComponent(cn)
    }

    if (context.isClient()) {
      e.addComponent(new ParticleC())
    }

    e
  }
}
