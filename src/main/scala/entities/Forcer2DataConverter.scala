/*
 * Converts forcer entities to ForcerCreationData and back. One direction reads position, angle,
 * size and force from components; the other builds a static Box2D body with a single sensor box
 * fixture. The rebuilt entity registers the reverse converter in Convertible2DataC, so it can be
 * turned back into data.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.ForcerC
import components.rendering.VisualAABBC
import ecs.Entity
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory

import scala.collection.mutable

object Forcer2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): ForcerCreationData = {
    // The position is copied into a new Vector2, so the returned record does not share the
    // transform's vector; the entity's own ID is kept so the rebuilt entity gets the same ID.
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    val size = entity.comp[SizeC].size
    val force = entity.comp[ForcerC].force
    ForcerCreationData(new Vector2R(position), angle, size, force, entity.ID)
  }

  def convert(data: ForcerCreationData, context: EntityCreator.Context): List[Entity] = {
    val e = Entity(data.entityID)
    // The body is static, with fixed rotation and gravity scale 0; the angle is set on the BodyDef
    // afterward.
    val bd: BodyDef = createBodyDef(position = data.position.toMutable, t = BodyType.StaticBody, fixedRotation = true, linearDampening = 1, gravityScale = 0)
    bd.angle = data.angle
    val fd = mutable.MutableList[FixtureData]()
    // Sensor fixture that detects heroes
    val fHeroSensor: FixtureData = new FixtureData(
      fixtureDef = createFixtureDef(
        shape = createBoxShape(size = data.size.toMutable, offset = new Vector2, angle = 0),
        density = 0, friction = 1, isSensor = true,
        cc = Set(CollisionCategory.Elements), cm = CollisionCategory.Players),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = false)
    // The only fixture has index 0 and uses the entity ID value as its base ID. It is a sensor in
    // category Elements whose mask admits only Players.
    fd += fHeroSensor
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = false)
    // The visual bounds use the larger side as their extent: size 2 by 5 gives 5. ForcerC carries
    // the force value through unchanged.
    e.addComponent(transform)
      .addComponent(new SizeC(data.size))
      .addComponent(new Convertible2DataC[ForcerCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, Math.max(data.size.x, data.size.y), Some(transform)))
      .addComponent(new ForcerC(data.force))
      .addComponent(new SnapshotC())
    // Particles are added only when isClient is true: the client, client simulation and
    // client-server contexts get them, while server and map editor entities do not.
    if (context.isClient) {
      e.addComponent(new ParticleC())
    }
    List(e)
  }
}
