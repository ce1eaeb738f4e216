/*
 * Converts a bag entity to and from BagCreationData. The first convert captures only position,
 * angle and ID. The second rebuilds the bag from that data as a kinematic, fixed-rotation body and
 * creates a separate weak point entity through the EntityCreator. It then adds components based on
 * whether the context is client, map editor or server.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.BagC
import components.networking.{ClientNetworkC, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, EntityID}
import zenrelia.math.Vector2R
import physics.Box2DUtils

import scala.collection.mutable

object Bag2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): BagCreationData = {
    // Copies the transform's position into a new Vector2 rather than keeping a reference to the
    // live transform vector.
    val position = new com.badlogic.gdx.math.Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle

    BagCreationData(new Vector2R(position), angle, entityID = entity.ID)
  }

  def convert(data: BagCreationData, context: EntityCreator.Context, ec: EntityCreator): List[Entity] = {
    val e = Entity(data.entityID)

    val bd: BodyDef = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = true, 1f, 0f)
    bd.angle = data.angle

    // The fixture list stays empty, so the transform is built with no fixtures.
    val fd = mutable.MutableList()

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = false)

    // The weak point takes the ID directly following the bag's
    val weakPoint = ec.createEntities(WeakPointCreationData(data.position, isBlocker = false, addsToCombo = false,
      DashTargetC.Two, multiplicity = 1, visualScale = 1f, entityID = new EntityID(data.entityID.value + 1L)))(0)

    // The weak point is created first so that BagC can hold a reference to its ID; for a bag with
    // ID 40 that reference is 41.
    e.addComponent(transform).
      addComponent(new BorderExtenderC(data.position)).
      addComponent(new Convertible2DataC(convert)).
      addComponent(new VisualAABBC(data.position.toMutable, 3, Some(transform))).
      addComponent(new ImpulseReceiverC).
      addComponent(new BagC(new ROEntityRef(weakPoint.ID))).
      addComponent(new SnapshotC).
      addComponent(new InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor) {
      e.addComponent(new ParticleC)
    }

    // The server gets server-side networking; clients and the map editor get non-predicting client
    // networking that applies NetworkEnemyData through the enemy strategy.
    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3L)))
    } else {
      val cn = new ClientNetworkC(predict = false)
      cn.addStrategy(new ClientNetworkEnemyStrategy, classOf[NetworkEnemyData])
      e.addComponent(cn)
    }
    // The bag comes first and its weak point second.
    List(e, weakPoint)
  }
}
