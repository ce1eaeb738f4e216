/*
 * Builds map border entities from MapBorderCreationData; no reverse conversion exists here and no
 * Convertible2DataC is added. A kinematic body holds one solid box as tall as MapBorderS.Height.
 * An invisible ImpulseGiverC is added whose direction depends on which side the border is on.
 */
package entities

import ecs.Entity
import com.badlogic.gdx.physics.box2d._
import physics.{Box2DUtils, CollisionCategory}
import scala.collection.mutable
import components._
import com.badlogic.gdx.math
import components.identity.MapBorderC
import systems.MapBorderS
import entities.EntityCreator.Context

object MapBorder2DataConverter extends Entity2DataConverter {
  def convert(data: MapBorderCreationData, context: Context): List[Entity] = {
    val e = new Entity(data.entityID)
    val bd = Box2DUtils.createBodyDef(data.position, BodyDef.BodyType.KinematicBody,
      fixedRotation = false, 0, 0)

    val fd = mutable.MutableList[FixtureData]()
    fd += new FixtureData(
      Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createBoxShape(
          new math.Vector2(1f,
            MapBorderS.Height), new math.Vector2(if (data.left) -0.5f else 0.5f, 0)),
        density = 0, friction = 0, isSensor = false, cc =
          Set(CollisionCategory.Elements), cm =
          CollisionCategory.Players),
      e.ID.value, fixtureIndex = 0, particleCollider = true)

    val transform = new TransformC(bd, fd.toList, hasAngle = false,
      hasVelocity = true)

    e.addComponent(transform)
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SnapshotC)
      .addComponent(new MapBorderC(data.left, data.position.x))
      .addComponent(new ImpulseGiverC(force = 10f, dir = if (data.left) 0
      else math.MathUtils.PI, width = MapBorderS.Height,
        isVisible = false))

    if (context.isClient)
      e.addComponent(new ParticleC)

    List(e)
  }
}
