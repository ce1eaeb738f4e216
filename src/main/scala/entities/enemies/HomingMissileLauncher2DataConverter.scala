/*
 * Builds a static homing-missile launcher entity together with the missile entities it fires, and
 * turns a launcher entity back into creation data. The data-to-entity convert gives the launcher a
 * small sensor and a radius-60 hero sensor, creates its missiles through createMissile, and passes
 * their references to a ProjectileShooter so the launcher can fire those exact entities. Context
 * decides the rest: client and map editor builds get particles (and trails for missiles), the
 * server gets ServerNetworkC, and every other context gets a ClientNetworkC with one strategy per
 * network data class. The returned list holds the launcher first, then its missiles.
 */
package entities.enemies

import com.badlogic.gdx.physics.box2d.BodyDef
import components.TransformC
import components.Convertible2DataC
import components.SnapshotC
import components.ActiveC
import components.AggressiveEnemyIndicatorSetting
import components.ClientNetworkActiveStrategy
import components.ClientNetworkProjectileShooterStrategy
import components.EnemyC
import components.FixtureData
import components.IdleEnemyIndicatorSetting
import components.InterpolationTransformC
import components.NetworkActiveData
import components.NetworkProjectileShooterData
import components.ParticleC
import components.ProjectileShooterC
import components.TrailC
import components.identity.ClientNetworkHomingMissileStrategy
import components.identity.HomingMissileC
import components.identity.HomingMissileLauncherC
import components.identity.NetworkHomingMissileData
import components.networking.ClientNetworkC
import components.networking.ClientNetworkTransformStrategy
import components.networking.LocalReconciliationTransform
import components.networking.NetworkTransformData
import components.networking.ServerNetworkC
import components.rendering.VisualAABBC
import ecs.Entity
import ecs.EntityID
import ecs.utils.ROEntityRef
import ecs.utils.Tick
import entities.Entity2DataConverter
import entities.EntityCreator
import entities.HomingMissileLauncherCreationData
import zenrelia.math.Vector2R
import physics.Box2DUtils
import physics.CollisionCategory
import systems.FixtureRef
import systems.dorririx.HeroSensor
import systems.dorririx.PersistentHeroSensor
import systems.dorririx.ProjectileShooter
import scala.collection.mutable

/**
  * @inheritdoc
  */
object HomingMissileLauncher2DataConverter extends Entity2DataConverter {
  /**
    * As for every `Entity2DataConverter` this method converts a `HomingMissileLauncher` `Entity` to its
    * creation data.
    *
    * @param entity The `Entity` that shall be converted
    * @return The `CreationData` produced by the `entity`
    */
  def convert(entity : Entity) : HomingMissileLauncherCreationData = {
    val position = new Vector2R(entity.comp[TransformC].position)
    // Only position and ID are read back, and standalone is always written as true; missiles are
    // not stored because the data-to-entity convert recreates them.
    HomingMissileLauncherCreationData(position, true, entity.ID)
  }

  /**
    * As for every `Entity2DataConverter` this method converts `HomingMissileLauncher`'s creation
    * data to an actual `Entity` and adds the necessary `Component`s the `Entity` constructor
    * doesn't take care of.
    *
    * @param data The `CreationData` that shall be converted
    * @return List of the launcher `Entity` followed by its missile `Entity`s,
    *         all created using the `data`
    */
  def convert(data : HomingMissileLauncherCreationData, context : EntityCreator.Context) : List[Entity] = {
    val e = Entity(data.entityID)
    // A static body keeps the launcher fixed at the position from the data.
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyDef.BodyType.StaticBody, fixedRotation = true, linearDampening = 1.0f, gravityScale = 0.0f)

    val radius = 0.5f
    val fd = new mutable.MutableList[FixtureData]()
    // Both sensors share the entity ID and are told apart by the third argument, 0 for this one
    // and 1 for the hero sensor below.
    val fSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(radius), 0, 1f, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players), e.ID, 0, particleCollider = false)
    // larger sensor that detects heroes within range of the launcher
    val fHeroSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(60f), 0, 1f, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players), e.ID, 1, particleCollider = false)
    fd += fSensor
    fd += fHeroSensor

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)
    // Missile IDs follow the launcher's ID: with the range 0 until 1 there is a single missile, so
    // a launcher with ID 40 gets a missile with ID 41.
    val missiles = (0 until 1).toList.map(i => createMissile(data.position, EntityID(data.entityID.value + 1 + i), context))
    val missileRefs = missiles.map(b => new ROEntityRef(b.ID))

    // The shooter receives the missile references built above, so the entities it fires are the
    // ones returned in the list.
    e.addComponent(transform)
      .addComponent(new VisualAABBC(data.position.toMutable, 3f, Some(transform)))
      .addComponent(new HomingMissileLauncherC(new HeroSensor(new FixtureRef(fHeroSensor), 30)))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new EnemyC(true, data.standalone, IdleEnemyIndicatorSetting))
      .addComponent(new ProjectileShooterC(new ProjectileShooter(missileRefs, Seq(new Tick(15)), new Tick(0))))

    // Launchers with standalone false carry no converter back to creation data.
    if(data.standalone)
      e.addComponent(new Convertible2DataC[HomingMissileLauncherCreationData](HomingMissileLauncher2DataConverter.convert))
    if (context.isClient || context.isMapeditor) {
      e.addComponent(new ParticleC())
    }
    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(10)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      // The launcher registers only the projectile shooter strategy, so
      // NetworkProjectileShooterData is the only data type it has a client strategy for.
      cn.addStrategy(new ClientNetworkProjectileShooterStrategy(), classOf[NetworkProjectileShooterData])
      e.addComponent(cn)
    }

    List(e) ++ missiles
  }

  /**
   * Builds one dynamic missile at the parent's position; the caller places it in the list after
   * the launcher.
   */
  def createMissile(parentPos : Vector2R, id : EntityID, context : EntityCreator.Context) : Entity = {
    val missile = Entity(id)
    val bd = Box2DUtils.createBodyDef(parentPos.toMutable, BodyDef.BodyType.DynamicBody, fixedRotation = false, linearDampening = 0.0f, gravityScale = 0.0f)
    // Marking the body as a bullet turns on Box2D continuous collision detection, so a fast
    // missile cannot pass through thin bodies between steps.
    bd.bullet = true
    // These damping values are set after createBodyDef returns, so they are the ones on the
    // BodyDef when the body is built.
    bd.linearDamping = 1.1f
    bd.angularDamping = 10.0f

    // The solid collider sits in the Enemy category, collides with enemies, ground and players,
    // and its filter function accepts every pair.
    val baseFixture = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(0.5f), 0.1f, 0.0f, isSensor = false, Set(CollisionCategory.Enemy), Set(CollisionCategory.Enemy, CollisionCategory.Ground) ++ CollisionCategory.Players),
      missile.ID, 0, particleCollider = false, (_, _) => true)
    // sensor that detects heroes near the missile
    val fHeroSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(16), 0.0f, 1.0f, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players), missile.ID, 1, particleCollider = false)
    val fd = List(baseFixture, fHeroSensor)
    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = true)

    // The missile starts inactive and not alive, and its radius-16 hero sensor is wrapped in a
    // PersistentHeroSensor.
    missile.addComponent(transform)
      .addComponent(new VisualAABBC(parentPos.toMutable, 10f, Some(transform)))
      .addComponent(new HomingMissileC(new PersistentHeroSensor(new HeroSensor(new FixtureRef(fHeroSensor), 30))))
      .addComponent(new ActiveC(active = false))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new EnemyC(alive = false, showIndicator = true, AggressiveEnemyIndicatorSetting))

    if (context.isClient || context.isMapeditor)
      missile.addComponent(new TrailC(40, 10f, 1f))
    if(context.isServer) {
      missile.addComponent(new ServerNetworkC(new Tick(3)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      // Each strategy is registered under the network data class it handles: transform, homing
      // missile state, and the active flag.
      cn.addStrategy(new ClientNetworkTransformStrategy(Some(LocalReconciliationTransform(Float.MaxValue, maxAngleDiff = 0.1f))), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkHomingMissileStrategy(), classOf[NetworkHomingMissileData])
      cn.addStrategy(new ClientNetworkActiveStrategy(), classOf[NetworkActiveData])
      missile.addComponent(cn)
    }

    // Particles are added only for client and map editor contexts, like the trail above.
    if (context.isClient || context.isMapeditor)
      missile.addComponent(new ParticleC())

    missile
  }
}
