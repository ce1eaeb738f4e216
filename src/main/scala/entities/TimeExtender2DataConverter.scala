/*
 * Converts a time extender pickup between its creation data (a position and an extend amount) and
 * one floating dynamic entity. Reading data back uses the TransformC position and the
 * TimeExtenderC extend. The collected flag is not carried, because the builder starts every entity
 * uncollected.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef
import ecs.Entity
import zenrelia.math.Vector2R
import components.{BorderExtenderC, Convertible2DataC, FixtureData, InterpolationTransformC, ParticleC, RadiusC, SnapshotC, TransformC}
import components.identity.TimeExtenderC
import components.rendering.VisualAABBC
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object TimeExtender2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): TimeExtenderCreationData = {
    val position = new Vector2R(entity.comp[TransformC].position)
    val extend = entity.comp[TimeExtenderC].extend
    TimeExtenderCreationData(position, extend, entity.ID)
  }

  def convert(data: TimeExtenderCreationData, context: EntityCreator.Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // Zero gravity with 0.5 damping lets the body drift and slow down instead of falling.
    val bd = Box2DUtils.createBodyDef(
      data.position,
      BodyDef.BodyType.DynamicBody, fixedRotation = true,
      linearDampening = 0.5f, gravityScale = 0
    )
    val radius = 1f

    val fd = mutable.MutableList[FixtureData]()
    // Fixture 0 is the pickup body, with radius 1, and touches both elements and players. Fixture
    // 1 is a wider radius-6 sensor with zero density that only reports players.
    val f = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius), density = 1, friction = 1, isSensor = true,
        Set(CollisionCategory.Elements),
        Set(CollisionCategory.Elements) ++ CollisionCategory.Players
      ), e.ID, 0, particleCollider = false
    )
    val fHeroSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(6f), density = 0, friction = 1, isSensor = true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players
      ), e.ID, 1, particleCollider = false
    )
    fd += f
    fd += fHeroSensor

    // Neither angle nor velocity is tracked for this body.
    val transform = new TransformC(bd, fixtureDefs = fd.toList, hasAngle = false, hasVelocity = false)
    // RadiusC matches the inner fixture radius of 1. Unlike the spawnpoint and slinger,
    // VisualAABBC here receives the transform.
    e.addComponent(transform)
      .addComponent(new RadiusC(radius))
      .addComponent(new TimeExtenderC(collected=false, data.extend))
      .addComponent(new ParticleC)
      .addComponent(new BorderExtenderC(Array(data.position)))
      .addComponent(new Convertible2DataC[TimeExtenderCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 40f, Some(transform)))
      .addComponent(new SnapshotC)
      .addComponent(new InterpolationTransformC(transform))

      List(e)
  }
}
