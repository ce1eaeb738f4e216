/*
 * Converts a static dummy enemy between its entity and DummyCreationData, in both directions. The
 * data-to-entity overload builds a kinematic body with an empty fixture list, applies the stored
 * angle through TransformC, and creates one weak-point entity at ID + 1. It returns that entity
 * together with the dummy, and adds particles only on the client or in the map editor.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.DummyC
import components.rendering.VisualAABBC
import ecs.utils.ROEntityRef
import ecs.{Entity, EntityID}
import entities.EntityCreator.Context
import entities._
import zenrelia.math.Vector2R
import physics.Box2DUtils

import scala.collection.mutable

object Dummy2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): DummyCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    DummyCreationData(new Vector2R(position), angle, entity.ID)
  }

  def convert(data: DummyCreationData, context: Context, ec: EntityCreator): List[Entity] =  {
    val e: Entity = new Entity(data.entityID)
    // A kinematic body is moved only by code, not by forces or collisions.
    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable, BodyDef.BodyType.KinematicBody,
      fixedRotation = false ,linearDampening = 1f, gravityScale = 0f)

    val fd = mutable.MutableList[components.FixtureData]()

    // hasVelocity is false, matching a body that is not expected to move on its own.
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = false)
    // The angle is applied after construction via setAngle, unlike the chaser, which sets it on
    // the body definition.
    transform.setAngle(data.angle)

    // Same weak-point scheme as other enemies: ID is dummy ID + 1, and the first created entity is
    // kept.
    val weakPoint = ec.createEntities(WeakPointCreationData(data.position,
      isBlocker = false, addsToCombo = true, DashTargetC.One, 1, 1f, EntityID(data.entityID.value + 1))
    )(0)

    e.addComponent(transform)
      .addComponent(new Convertible2DataC[DummyCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 3f, Some(transform)))
      .addComponent(new DummyC(new ROEntityRef(weakPoint.ID)))
      .addComponent(new SnapshotC())
      .addComponent(new EnemyC(alive = true, showIndicator = true, IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor)
      e.addComponent(new ParticleC())

    // The dummy comes first, then its weak point.
    List(e, weakPoint)
  }
}
