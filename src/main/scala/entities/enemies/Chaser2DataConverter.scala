/*
 * Converts a chaser enemy between its live entity form and ChaserCreationData, in both directions.
 * Building from data creates a dynamic Box2D body with three circle fixtures, then asks the
 * EntityCreator for one weak-point entity and 13 bullet entities, and returns them all with the
 * chaser first. The entity-to-data overload is registered in Convertible2DataC so the built entity
 * can be turned back into data. Context picks the extra parts: clients and the map editor get
 * particles, the server gets ServerNetworkC, and every non-server side gets ClientNetworkC with
 * transform and enemy-data strategies.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.ChaserC
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, LocalReconciliationTransform, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import entities._
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.dorririx.{HeroPositionSensor, HeroSensor, ProjectileShooter}

import scala.collection.mutable

object Chaser2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): ChaserCreationData = {
    // Wraps a fresh libGDX copy of the transform position, so the data does not hold the
    // transform's own vector.
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    ChaserCreationData(new Vector2R(position), angle, entity.ID)
  }

  /**
   * IDs are derived from data.entityID, so rebuilding from the same data gives the same IDs. For
   * chaser ID 100, the weak point is 101 and the bullets are 105 to 117.
   */
  def convert(data: ChaserCreationData, context: Context, ec: EntityCreator): List[Entity] =  {
    val e: Entity = new Entity(data.entityID)
    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable, BodyDef.BodyType.DynamicBody,
      fixedRotation = false ,linearDampening = 1f, gravityScale = 0f)
    // Angular damping is set on the body definition directly because createBodyDef only takes
    // linear damping.
    bd.angularDamping = 8f
    bd.angle = data.angle

    val fd = mutable.MutableList[components.FixtureData]()

    // Radius of the hero sensor circle, far larger than the 1.5 body circle.
    val LOSRadius = 50f

    // Solid body circle (fixture index 0), in the Enemy category, colliding with Ground and Enemy.
    val f = new components.FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(1.5f),
        0.15f, 0f, isSensor = false,
        Set(CollisionCategory.Enemy),
        Set(CollisionCategory.Ground, CollisionCategory.Enemy)
      ),
      e.ID.value, 0, false
    )

    // Soft separation circle (fixture index 1) at 4.5 radius. Its disableCollision callback
    // returns true for any pair, and SoftSeparatorC below is handed this fixture.
    val fSoftColliderSensor = new components.FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(4.5f),
        0.0f, 0f, isSensor = false,
        Set(CollisionCategory.SoftcolliderEnemy1),
        Set(CollisionCategory.SoftcolliderEnemy1, CollisionCategory.SoftColliderGround)
      ),
      e.ID.value, 1, false, disableCollision = ((ab, bb) => true))

    // Sensor circle (fixture index 2) whose mask is the Players categories. Both the
    // HeroPositionSensor and the HeroSensor in ChaserC read this one fixture.
    val fHeroSensor = new components.FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(LOSRadius),
        0.0f, 0f, isSensor = true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 2,
      particleCollider = false
    )

    fd += f
    fd += fSoftColliderSensor
    fd += fHeroSensor

    // TransformC gets an immutable snapshot of fd, so fixtures appended to fd after this line
    // would not reach the body.
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    // The weak point takes chaser ID + 1, and (0) keeps the first entity the creator returns.
    val weakPoint = ec.createEntities(WeakPointCreationData(data.position,
      isBlocker = false, addsToCombo = true, DashTargetC.One, 1, 1f, EntityID(data.entityID.value + 1))
    )(0)

    // bullet entities take the IDs following the chaser's own offset of 5
    val bullets = (0 until 13).toList.map(i => {
      ec.createEntities(EnemyBulletCreationData(
        data.position,
        EntityID(data.entityID.value + 5 + i)
      )).head
    })
    // The shooter is given read-only references by ID rather than the bullet entities themselves.
    val bulletRefs = bullets.map(b => new ROEntityRef(b.ID))

    e.addComponent(transform)
      .addComponent(new Convertible2DataC[ChaserCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 3f, Some(transform)))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new ChaserC(new HeroPositionSensor(new FixtureRef(fHeroSensor), 4.5f, new Tick(320), new Tick(15)),  new HeroSensor(new FixtureRef(fHeroSensor), cacheTime = 30),
        new ROEntityRef(weakPoint.ID)))
      .addComponent(new ProjectileShooterC(new ProjectileShooter(bulletRefs, Seq(new Tick(5), new Tick(5), new Tick(60)), new Tick(2))))
      .addComponent(new SnapshotC())
      .addComponent(new EnemyC(alive = true, showIndicator = true, IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SoftSeparatorC(new FixtureRef(fSoftColliderSensor)))
      .addComponent(
        new CameraFollowingC(hard = false, 4f, new Vector2, active = true, greedy = false, sensitiveToVelocity = false))

    // Particles exist only where something is drawn: the client or the map editor.
    if (context.isClient || context.isMapeditor)
      e.addComponent(new ParticleC())

    // Any context that is not the server, the map editor included, takes the client network
    // branch.
    if (context.isServer)
      e.addComponent(
        new ServerNetworkC(new Tick(3))
      )
    else {
      val predict = false
      // Prediction is off, so the client follows server transforms and reconciles through
      // LocalReconciliationTransform.
      val cn = new ClientNetworkC(predict)
      cn.addStrategy[NetworkTransformData](new ClientNetworkTransformStrategy(Some(LocalReconciliationTransform(1, 0.1f))), classOf[NetworkTransformData])
      cn.addStrategy[NetworkEnemyData](new ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      e.addComponent(cn)
    }

    // The result holds 15 entities: the chaser, its weak point, then the 13 bullets in ID order.
    List(e, weakPoint) ++ bullets
  }
}
