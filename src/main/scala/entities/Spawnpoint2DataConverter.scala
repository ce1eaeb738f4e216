/*
 * Converts a spawnpoint between its creation data and a single kinematic entity that is attached
 * to a parent entity. Reading data back takes the position, angle, index and parent ID from the
 * TransformC, SpawnpointC and MovableChildC that the builder adds. Those three components must
 * therefore be present on any entity passed to the entity-to-data convert.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import ecs.Entity
import zenrelia.math.Vector2R
import components.{Convertible2DataC, FixtureData, InterpolationTransformC, MovableChildC, ParticleC, RadiusC, SimulationImmutableC, SnapshotC, TransformC}
import components.identity.SpawnpointC
import components.rendering.VisualAABBC
import ecs.utils.ROEntityRef
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object Spawnpoint2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): SpawnpointCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    val index = entity.comp[SpawnpointC].index
    val parentID = entity.comp[MovableChildC].parent.entityID
    SpawnpointCreationData(parentID, position, angle, index, entity.ID)
  }

  def convert(data: SpawnpointCreationData, context: EntityCreator.Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // Kinematic bodies move by set velocity rather than by forces. The angle comes from the data,
    // so a round trip keeps the rotation.
    val bd = Box2DUtils.createBodyDef(
      data.position,
      BodyDef.BodyType.KinematicBody, fixedRotation = false,
      linearDampening = 1, gravityScale = 1
    )
    bd.angle = data.angle

    val radius = 0.3f

    val fd = mutable.MutableList[FixtureData]()
    // A tall box sensor that detects players, with size arguments 1 by 15 and an offset of (0, 8)
    // from the body origin. It is fixture index 0.
    val f = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createBoxShape(new Vector2(1, 15), new Vector2(0, 8), 0), density=1, friction=1, isSensor=true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players
      ), e.ID, 0, particleCollider=false
    )
    fd += f

    val transform = new TransformC(bd, fd.toList, hasAngle=true, hasVelocity=false)
    e.addComponent(transform)
      .addComponent(new RadiusC(radius))
      .addComponent(new SpawnpointC(data.index))
      .addComponent(new Convertible2DataC[SpawnpointCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 10f, None))
      .addComponent(new SimulationImmutableC)
      .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SnapshotC)

    // Only clients get ParticleC. No network component is added on either side.
    if(context.isClient)
      e.addComponent(new ParticleC)

    List(e)
  }
}
