/*
 * Turns a pincer enemy entity into creation data and back. Building a pincer from data also asks
 * the EntityCreator for two weak points, a kill line and a hook line. The new entity holds
 * read-only references to those children, and all of them are returned together. The physics body
 * has three circular fixtures: a solid body, a wider soft-separation circle and a large
 * hero-detection sensor. Each of the last two is wrapped in a FixtureRef and handed to the
 * component that reads it. Networking components depend on whether the context is server or
 * client.
 */
package entities.enemies

import scala.collection.mutable.MutableList

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType._
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}

import components.{ImpulseReceiverC, _}
import components.identity.PincerC
import components.networking._
import components.rendering.VisualAABBC
import entities.{Entity2DataConverter, EntityCreator, PincerCreationData, KillLineCreationData, HookLineCreationData, WeakPointCreationData}
import entities.EntityCreator.Context
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory
import systems.{FixtureRef, BodyUserData}
import systems.dorririx.HeroPositionSensor

object Pincer2DataConverter extends Entity2DataConverter {
  /**
   * Only the position, angle and ID are saved. The position is copied into a new Vector2, so the
   * creation data does not share the transform's vector.
   */
  def convert(entity: Entity): PincerCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    PincerCreationData(new Vector2R(position), angle, entity.ID)
  }

  /**
   * Child IDs come from the pincer's own ID: weak points at +1 and +2, the kill line at +3 and the
   * hook line at +5. For example, ID 100 yields 101, 102, 103 and 105, so callers must keep those
   * IDs free.
   */
  def convert(data: PincerCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = createBodyDef(
      data.position.toMutable, DynamicBody, fixedRotation = false, 1.0f, 0.0f
    )
    bd.angularDamping = 8.0f
    bd.angle = data.angle
    val fd = MutableList[FixtureData]()
    // The fixture indices 0, 1 and 2 must stay distinct across the three fixtures of this body.
    val f = new FixtureData(
      createFixtureDef(
        createCircleShape(1.5f),
        0.15f,
        0f,
        isSensor = false,
        Set(CollisionCategory.Enemy),
        Set(CollisionCategory.Ground, CollisionCategory.Enemy)
      ),
      e.ID.value,
      0,
      false
    )
    // The disableCollision function returns true for any pair of bodies. This circle is later
    // given to SoftSeparatorC through a FixtureRef.
    val fSoftColliderSensor = new FixtureData(
      createFixtureDef(
        createCircleShape(4.5f),
        0f, 0f,
        isSensor = false,
        Set(CollisionCategory.SoftcolliderEnemy1),
        Set(CollisionCategory.SoftcolliderEnemy1, CollisionCategory.SoftColliderGround)
      ),
      e.ID.value,
      1,
      false,
      disableCollision = (ab: BodyUserData, bb: BodyUserData) => true
    )
    // This 50-unit sensor fixture matches only players. PincerC's HeroPositionSensor reads it
    // through a FixtureRef.
    val fHeroSensor = new FixtureData(
      createFixtureDef(
        createCircleShape(50),
        0f, 0f,
        isSensor = true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players
      ),
      e.ID.value,
      2,
      false
    )
    fd += f
    fd += fSoftColliderSensor
    fd += fHeroSensor

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    // This loop makes two weak points, both at the pincer's spawn position. createEntities returns
    // a list, and only its first entity is kept.
    val weakPoints = for (i ← 0 until 2) yield {
      ec.createEntities(WeakPointCreationData(
        data.position, isBlocker = false, addsToCombo = true,
        DashTargetC.One, 1, 1.0f,
        EntityID(data.entityID.value + i + 1)
      )).head
    }

    // The kill line is a vertical segment 4 units above and below the spawn point. For example,
    // position (10, 2) gives (10, -2) to (10, 6).
    val killLine = ec.createEntities(KillLineCreationData(
      Array(
        new Vector2R(data.position.x, data.position.y - 4.0f),
        new Vector2R(data.position.x, data.position.y + 4.0f)
      ),
      standalone = false,
      entityID = EntityID(data.entityID.value + 3l)
    )).head

    val hookPoint = ec.createEntities(HookLineCreationData(
      Array(
        data.position
      ),
      standalone = false,
      entityID = EntityID(data.entityID.value + 5l)
    )).head

    e.addComponent(transform)
      .addComponent(new Convertible2DataC[PincerCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 3.0f, Some(transform)))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new PincerC(
        new HeroPositionSensor(new FixtureRef(fHeroSensor), 4.5f, 150l, 5l),
        weakPoints.map(wp ⇒ new ROEntityRef(wp.ID)).toList,
        new ROEntityRef(killLine.ID),
        new ROEntityRef(hookPoint.ID)
      ))
      .addComponent(new SnapshotC())
      .addComponent(new EnemyC(true, true, IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SoftSeparatorC(new FixtureRef(fSoftColliderSensor)))

    if (context.isClient || context.isMapeditor)
      e.addComponent(new ParticleC())

    // Any context where isServer is false gets a non-predicting client network component. It has
    // strategies for transform and enemy data.
    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(
        Some(LocalReconciliationTransform(1f, 0.1f))
      ), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      e.addComponent(cn)
    }

    // The pincer comes first, followed by the kill line, the hook line and both weak points.
    List(e, killLine, hookPoint) ++ weakPoints
  }
}
