/*
 * Converts between a live hero entity and its HeroCreationData in both directions. Building from
 * data yields two entities: the hero, and a rope entity whose ID is the hero's plus one. The hero
 * stores the reverse converter so it can be turned back into data later. The context decides which
 * parts are attached: camera following only for the local player, particles only on clients, and a
 * server or client network component depending on the side.
 */
package entities

import client.PlayerID
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef
import components._
import components.identity._
import components.networking._
import components.rendering._
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, EntityRef, Tick}
import entities.EntityCreator.Context
import zenrelia.math.Vector2R
import physics.CollisionCategory
import physics.Box2DUtils._
import systems.DashControlS.{DashDist => DD}
import systems.BodyUserData
import systems.dorririx.{HookTargetSensor, DashTargetSensor}
import team.{PlayerColors, ColorID}

import scala.collection.mutable

object Hero2DataConverter extends Entity2DataConverter {
  /**
   * The position is copied into a fresh Vector2, so the creation data does not share the
   * transform's vector. The spawnpoint is kept only as its entity ID.
   */
  def convert(entity: Entity): HeroCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    val hc = entity.comp[HeroC]
    val spawnpointID = hc.spawnpoint.getEntityID
    val playerData = hc.playerData
    HeroCreationData(playerData, position, spawnpointID)
  }

  /**
   * The fixture order built below matters: index 0 is the solid body, 1 the actor sensor, 2 the
   * ground feeler, 3 the dash fixture, 4 the dash target sensor and 5 the hook target sensor.
   */
  def convert(data: HeroCreationData, context: Context): List[Entity] = {
    val hero = Entity(data.entityID)

    val isLocalPlayer = context.isLocalPlayer(data.playerData.playerID)

    val bd = createBodyDef(data.position, BodyType.DynamicBody, fixedRotation = true, 0, 1.5f)
    bd.linearDamping = 0.3f
    bd.bullet = true

    val friction = 0.2f

    // The color-derived category goes on every fixture except the two dash fixtures, which use
    // HeroDash instead.
    val cc = PlayerColors.getCollisionCategory(data.playerData.colorID)
    // The solid body has zero friction, unlike the 0.2 used by the other non-sensor fixtures, and
    // its mask holds only Elements and Enemy. Ground contact is left to the feeler at index 2.
    val baseFixture = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = 0.51f),
      density = 0.927f,
      friction = 0f,
      isSensor = false,
      cc = Set(cc),
      cm = Set(CollisionCategory.Elements, CollisionCategory.Enemy)
    ), hero.ID.value, 0, particleCollider = false)

    val actRadius = 2f
    val actorSensor = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = actRadius),
      density = 0f,
      friction = 0f,
      isSensor = true,
      cc = Set(cc),
      cm = Set(CollisionCategory.Elements)
    ), hero.ID.value, 1, particleCollider = false)

    val hookRadius = 20f

    // This is the only non-sensor fixture whose mask includes Ground. FeelerC later wraps this
    // exact FixtureData.
    val feelerFixture = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = 0.5f),
      density = 0f,
      friction = friction,
      isSensor = false,
      cc = Set(cc),
      cm = Set(CollisionCategory.Ground)
    ), hero.ID.value, 2, particleCollider = false)

    // collision response of the dash fixture is always disabled
    val dashFixture = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = 0.5f),
      density = 0f,
      friction = friction,
      isSensor = false,
      cc = Set(CollisionCategory.HeroDash),
      cm = Set(CollisionCategory.HeroDashTarget)
    ), hero.ID.value, 3, particleCollider = false,
      disableCollision = (fa: BodyUserData, fb: BodyUserData) => true)

    // The radius is DashControlS's dash distance, so the sensor covers dash targets within one
    // dash reach.
    val dashTargetSensorFixture = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = DD),
      density = 0f,
      friction = friction,
      isSensor = true,
      cc = Set(CollisionCategory.HeroDash),
      cm = Set(CollisionCategory.HeroDashTarget)
    ), hero.ID.value, 4, particleCollider = false)

    val hookTargetSensorFixture = new FixtureData(createFixtureDef(
      shape = createCircleShape(radius = hookRadius),
      density = 0f,
      friction = friction,
      isSensor = true,
      cc = Set(cc),
      cm = Set(CollisionCategory.Elements, CollisionCategory.Ground)
    ), hero.ID.value, 5, particleCollider = false)

    // fd(4) and fd(5) below, and DashC's fixtureIndex = 3, all address this list by position.
    // Inserting or reordering entries would hand the dash and hook components the wrong fixtures.
    val fd = mutable.MutableList(baseFixture, actorSensor, feelerFixture, dashFixture,
      dashTargetSensorFixture, hookTargetSensorFixture)

    if (isLocalPlayer) hero.addComponent(new CameraFollowingC(true, 14f, new Vector2(0, 1), true, false, true))
    if (context.isClient) hero.addComponent(new ParticleC())

    // The rope takes the ID right after the hero's, so hero ID + 1 must not already belong to
    // another entity.
    val ropeNetworkID = EntityID(hero.ID.value + 1)
    val rope = createRope(data.playerData.playerID, ropeNetworkID, data.playerData.colorID, context)

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)
    hero
      .addComponent(new HeroC(data.playerData, new EntityRef(data.spawnpointID), invincible = false))
      .addComponent(transform)
      .addComponent(new Convertible2DataC[HeroCreationData](convert))
      .addComponent(new ControllableC())
      .addComponent(new HookShooterC(hookRadius, new ROEntityRef(rope.ID),
      new HookTargetSensor(new systems.FixtureRef(fd(5)))))
      .addComponent(new HookableC(Some(new Vector2R(0, 0)), new Vector2R(0, 13), 0))
      .addComponent(new FeelerC(new systems.FixtureRef(feelerFixture)))
      .addComponent(new TrailC(50, 10, 0))
      .addComponent(new VisualAABBC(new Vector2(data.position), 50f, Some(transform)))
      .addComponent(new ActorC(new systems.FixtureRef(actorSensor), actRadius))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new SnapshotC())
      .addComponent(new DashC(fixtureIndex = 3, new DashTargetSensor(new systems.FixtureRef(fd(4)))))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new HittableC())
      .addComponent(new DialogControllableC())
      .addComponent(new HealthC(6f))
      .addComponent(new DialogC(new Vector2(0, 1)))
      .addComponent(new SwimmingC(false))

    // the strategy for handling a possibly controllable entity should be different for the owner of the entity
    if (context.isServer) {
      hero.addComponent(new ServerNetworkC(new Tick(1)))
    } else {
      // A remote player's hero is created with predict set to true, and the local player's own
      // hero with false. Each strategy is registered under the network data class it handles.
      val predict = !isLocalPlayer
      val cn: ClientNetworkC = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkHeroStrategy(), classOf[NetworkHeroData])
      cn.addStrategy(new ClientNetworkActorStrategy(), classOf[NetworkActorData])
      hero.addComponent(cn)
    }

    // The hero comes first in the list and the rope second.
    List(hero, rope)
  }

  /**
   * The joint definition gets no bodies here, only collideConnected. Once the rope is attached,
   * the two bodies it connects can still collide with each other.
   */
  def createRope(playerID: PlayerID, entityID: EntityID, colorID: ColorID, context: Context): Entity = {
    val isLocalPlayer = context.isLocalPlayer(playerID)
    val e: Entity = Entity(entityID)
    val jointDef: RopeJointDef = new RopeJointDef()
    jointDef.collideConnected = true
    val rji = new RopeJointInfo(jointDef)

    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(1)))
    } else {
      // This follows the same rule as the hero: the rope is predicted only when its player is not
      // the local one.
      val predict = !isLocalPlayer
      val cn: ClientNetworkC = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkJointStrategy(), classOf[NetworkJointData])
      e.addComponent(cn)
    }

    if (context.isClient) e.addComponent(new ParticleC())

    // InterpolationRopeJointC receives this same JointC instance, so both work on one
    // RopeJointInfo.
    val jc = new JointC(rji)
    e.addComponent(jc)
      .addComponent(new RopeC(colorID))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationRopeJointC(jc))
  }

}
