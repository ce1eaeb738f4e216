/*
 * Converts a weight between creation data (a position and an ID) and two entities: a dynamic
 * physics body and a rope-joint entity whose ID is one higher. The body gets a solid fixture and a
 * sensor fixture built from the same polygon shape. Its network component depends on whether the
 * context is server or client, and the same split is applied to the rope. The weight reaches the
 * rope through a read-only reference and also keeps its creation position.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef
import components._
import components.identity.{WeightC, WeightRopeC}
import components.networking.{ClientNetworkC, ClientNetworkJointStrategy, ClientNetworkTransformStrategy, LocalReconciliationTransform, NetworkJointData, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object Weight2DataConverter extends Entity2DataConverter {

  /**
   * Velocity and angle are not stored; only the current position and the ID go into the data.
   */
  def convert(entity: Entity): WeightCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    WeightCreationData(new Vector2R(position), entity.ID)
  }

  def convert(data: WeightCreationData, context: Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // Rotation is left free so the weight can spin, and the angular damping slows that spin over
    // time.
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = false, 1, 1)
    bd.angularDamping = 0.5f

    val radius: Float = .5f

    val fd = mutable.MutableList[FixtureData]()
    // The solid fixture has index 0 and collides with the ground and with other elements.
    val f = new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createSimplePolygonShape(5, radius),
      0.1f,
      1f,
      isSensor = false,
      Set(CollisionCategory.Elements),
      Set(CollisionCategory.Ground, CollisionCategory.Elements)), e.ID.value, 0, false)
    // This sensor copy of the same shape, with index 1, reports contact with players but gives no
    // physical response, because Box2D sensors do not collide.
    val fSensor = new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createSimplePolygonShape(5, radius),
      0f,
      1f,
      isSensor = true,
      Set(CollisionCategory.Elements),
      CollisionCategory.Players), e.ID.value, 1, false)
    fd += f
    fd += fSensor

    // Angle and velocity are tracked because the body is dynamic and can rotate.
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    e.addComponent(transform)
      .addComponent(new RadiusC(radius))
      .addComponent(new ActableC)
      .addComponent(new Convertible2DataC[WeightCreationData](convert))
      .addComponent(new VisualAABBC(new Vector2(data.position.toMutable), 3, Some(transform)))
      .addComponent(new ImpulseReceiverC)
      .addComponent(new SnapshotC)
      .addComponent(new InterpolationTransformC(transform))

    // On the client, prediction is off, transform updates are reconciled locally and actable data
    // gets its own strategy.
    if (context.isServer)
      e.addComponent(new ServerNetworkC(new Tick(2)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(Some(new LocalReconciliationTransform)), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkActableStrategy, classOf[NetworkActableData])
      e.addComponent(cn)
    }

    // The rope's ID is the weight's ID plus 1, so weight 20 gets rope 21, and that ID must be
    // free.
    val ropeNetworkID = EntityID(e.ID.value + 1)
    val rd = WeightRopeCreationData(ropeNetworkID)
    val rope = createRope(rd, context)

    e.addComponent(new WeightC(new ROEntityRef(rope.ID), data.position))
    e :: rope :: Nil
  }

  /**
   * The rope entity gets a JointC wrapping a rope definition, and only collideConnected is set
   * here. On the client, joint network data drives it.
   */
  def createRope(rcd: WeightRopeCreationData, context: Context): Entity = {
    val e = new Entity(rcd.entityID)
    val jointDef = new RopeJointDef
    jointDef.collideConnected = true
    val rji = new RopeJointInfo(jointDef)

    if (context.isServer)
      e.addComponent(new ServerNetworkC(new Tick(2)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkJointStrategy, classOf[NetworkJointData])
      e.addComponent(cn)
    }

    val jc = new JointC(rji)
    e.addComponent(jc)
      .addComponent(new WeightRopeC)
      .addComponent(new SnapshotC)
      .addComponent(new InterpolationRopeJointC(jc))
  }

}
