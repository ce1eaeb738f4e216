/*
 * Converts initial spawn points to and from InitialSpawnpointCreationData, which holds a parent
 * entity ID, position and angle. Rebuilding creates a kinematic body with the stored angle and one
 * sensor box that registers only Players. The spawn point is linked to its parent through
 * MovableChildC. convert(entity) reads that reference back to recover the parent ID, so it needs
 * an entity that has MovableChildC.
 */
package entities

import ecs.Entity
import zenrelia.math.Vector2R
import com.badlogic.gdx.physics.box2d._
import physics.{Box2DUtils, CollisionCategory}
import components.rendering.VisualAABBC
import scala.collection.mutable
import components._
import com.badlogic.gdx.math
import components.identity.SpawnpointC
import ecs.utils.ROEntityRef
import entities.EntityCreator.Context

object InitialSpawnpoint2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): InitialSpawnpointCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    val parentID = entity.comp[MovableChildC].parent.entityID
    InitialSpawnpointCreationData(parentID, position, angle, entity.ID)
  }

  def convert(data: InitialSpawnpointCreationData, context: Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // Unlike the static hook line and impulse giver, this body is kinematic and its TransformC
    // keeps both angle and velocity.
    val bd = Box2DUtils.createBodyDef(data.position,
      BodyDef.BodyType.KinematicBody, fixedRotation = false, 1, 1)
    bd.angle = data.angle

    // The radius goes only into RadiusC; the fixture itself is a box.
    val radius = 0.3f

    val height = 3.0f
    val fd = mutable.MutableList[FixtureData]()
    // The box is offset by (0, height / 2 + 0.5), which is (0, 2.0) for height 3.0, so it sits
    // above the body origin.
    val f = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createBoxShape(
          new math.Vector2(1, height), new math.Vector2(0, height / 2 + 0.5f), 0), 1, 1,
      isSensor = true, cc = Set(CollisionCategory.Elements),
      cm = CollisionCategory.Players), e.ID.value,
      fixtureIndex = 0, particleCollider = false)

    fd += f
    val transform = new TransformC(bd, fd.toList, hasAngle = true,
      hasVelocity = true)
    e.addComponent(transform)
      .addComponent(new RadiusC(radius))
      .addComponent(new InitialSpawnpointC)
  	  .addComponent(new SpawnpointC(-1))
      .addComponent(new Convertible2DataC(
        (x: Entity) => InitialSpawnpoint2DataConverter.convert(x)))
      .addComponent(new VisualAABBC(data.position.toMutable, 32.0f, None))
      .addComponent(new SimulationImmutableC)
      .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
      .addComponent(new SnapshotC)

    // Only client-side entities get ParticleC.
    if (context.isClient)
      e.addComponent(new ParticleC)

    List(e)
  }
}
