/*
 * Builds a bouncer enemy as three linked entities: the bouncer on a dynamic body, a smasher on an
 * inactive kinematic body, and a weak point made through the EntityCreator. BouncerC holds
 * read-only refs to the other two plus two player sensors of different radii. Only the bouncer
 * carries Convertible2DataC, and its data stores just position and ID, so rebuilding from data
 * recreates the smasher and weak point from the derived IDs.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, EntityID}
import entities._
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory => CC}
import components.networking._
import systems.dorririx.HeroSensor

import scala.collection.mutable

import components._
import components.identity._
import components.rendering._
import systems._

object Bouncer2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): BouncerCreationData = {
    val position: Vector2 = new Vector2(entity.comp[TransformC].position)

    BouncerCreationData(new Vector2R(position), entity.ID)
  }

  def convert(data: BouncerCreationData, context: EntityCreator.Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd =        Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = true, linearDampening = 10f, gravityScale = 1f)
    // bullet makes Box2D run continuous collision detection for this dynamic body against other
    // dynamic bodies as well; damping of 10 slows it quickly under full gravity.
    bd.bullet =     true
    val radius =    5f
    val fd: mutable.MutableList[FixtureData] = mutable.MutableList[FixtureData]()
    // Index 0 is the physical body: a circle of radius 5 in Elements that collides only with
    // Ground, so players pass through it; FeelerC uses it.
    val f = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius),
        density = 0.08f,
        friction = 1.0f,
        isSensor = false,
        cc = Set(CC.Elements),
        cm = Set(CC.Ground)
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = false
    )
    // Indices 1 and 2 are player sensors, radius 10 for smash and 18 for turn, each read through a
    // HeroSensor with cacheTime 0.
    val fSmashSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(10f),
        density = 0f,
        friction = 1f,
        isSensor = true,
        cc = Set(CC.Enemy),
        cm = CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 1,
      particleCollider = false
    )
    val fTurnSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(18f),
        density = 0f,
        friction = 1f,
        isSensor = true,
        cc = Set(CC.Enemy),
        cm = CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 2,
      particleCollider = false
    )
    fd += f
    fd += fSmashSensor
    fd += fTurnSensor
    // the smasher and the weak point use the two entity IDs following the bouncer's
    val smasher =   createSmasher(new EntityID(data.entityID.value + 1), data.position, context)
    // Only the head of the returned list is kept as the weak point, placed at the bouncer's spawn
    // position; with bouncer ID 40 the smasher gets 41 and the weak point 42, and a rebuild from
    // the same data gives the same IDs.
    val weakPoint = ec.createEntities(WeakPointCreationData(
        data.position,
        isBlocker = false,
        addsToCombo = true,
        dtConfig = DashTargetC.One,
        multiplicity = 1,
        visualScale = 1f,
        entityID = new EntityID(data.entityID.value + 2)
      )).head

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    e.addComponent(transform)
    e.addComponent(new CameraFollowingC(hard = false, innerRadius = 2f, posOffset = new Vector2(0f, 20f), active = true))
    e.addComponent(new Convertible2DataC[BouncerCreationData](convert))
    e.addComponent(new VisualAABBC(data.position.toMutable, 50f, updateTransform = Some(transform)))
    e.addComponent(new BouncerC(
      new HeroSensor(new FixtureRef(fSmashSensor), cacheTime = 0),
      new HeroSensor(new FixtureRef(fTurnSensor), cacheTime = 0),
      new ROEntityRef(weakPoint.ID),
      new ROEntityRef(smasher.ID)
    ))
    e.addComponent(new SnapshotC())
    e.addComponent(new FeelerC(new FixtureRef(f)))
    e.addComponent(new EnemyC(alive = true, showIndicator = true, indicatorSetting = IdleEnemyIndicatorSetting))

    e.addComponent(new InterpolationTransformC(transform))
    if(context.isClient() || context.isMapeditor()) {
      e.addComponent(new ParticleC())
    }

    // The three are returned together because BouncerC refers to the smasher and weak point only
    // by ID through ROEntityRef.
    List(e, smasher, weakPoint)
  }

  /**
   * The smasher's body starts inactive, so it joins no collisions until it is activated. Its box
   * fixture collides with players, and its disableCollision callback always returns false. It has
   * no Convertible2DataC of its own.
   */
  private def createSmasher(entityID: EntityID, position: Vector2R, context: EntityCreator.Context): Entity = {
    val e = new Entity(entityID)

    val bd =        Box2DUtils.createBodyDef(position.toMutable, BodyType.KinematicBody, fixedRotation = false, linearDampening = 0f, gravityScale = 0f)
    bd.bullet =     true
    bd.active =     false
    val fd: mutable.MutableList[FixtureData] = mutable.MutableList[FixtureData]()
    fd += new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createBoxShape(
          new Vector2(7f, 1.1f),
          offset = new Vector2(0f, -0.2f),
          angle = 0
        ),
        density = 0f,
        friction = 1f,
        isSensor = false,
        cc = Set(CC.Enemy),
        cm = CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = false,
      disableCollision = (fa, fb) => false
    )
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    e.addComponent(transform)
    e.addComponent(new SnapshotC())

    // The server sends state through ServerNetworkC with two ticks; every other context gets a
    // non-predicting client component that handles transform data only.
    if (context.isServer()) {
      e.addComponent(new ServerNetworkC(new Tick(3), new Tick(1)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      e.addComponent(cn)
    }
  }
}
