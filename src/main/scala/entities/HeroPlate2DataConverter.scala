/*
 * Converts a hero plate between a live entity and HeroPlateCreationData in both directions. The
 * entity is a static, angled sensor box that registers overlaps with Elements and every player
 * category through TriggerC, and it carries its color in HeroPlateC. It also stores the reverse
 * converter, so it can be turned back into data.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.HeroPlateC
import components.rendering._
import ecs.Entity
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory

object HeroPlate2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): HeroPlateCreationData = {
    val transform = entity.comp[TransformC]
    // Position, angle, color and the entity's own ID are exactly the inputs the other convert
    // needs to rebuild the plate.
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    val color = entity.comp[HeroPlateC].color
    HeroPlateCreationData(position, angle, color, entity.ID)
  }

  def convert(data: HeroPlateCreationData): List[Entity] = {
    val base = Entity(data.entityID)

    val bd = createBodyDef(data.position, BodyDef.BodyType.StaticBody, fixedRotation = true, 1, 1)
    bd.angle = data.angle

    val size = new Vector2(0.1f, 2f)

    // The box is a sensor, so it reports overlaps without pushing bodies. Its mask adds all of
    // CollisionCategory.Players to Elements.
    val fd = List(new FixtureData(createFixtureDef(
      shape = createBoxShape(size),
      density = 1,
      friction = 1,
      isSensor = true,
      cc = Set(CollisionCategory.Elements),
      cm = Set(CollisionCategory.Elements) ++ CollisionCategory.Players
    ), base.ID.value, 0, particleCollider = false))

    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = false)
    base
      .addComponent(transform)
      .addComponent(new ParticleC())
      .addComponent(new Convertible2DataC[HeroPlateCreationData](convert))
      .addComponent(new TriggerC())
      .addComponent(new HeroPlateC(data.color))
      .addComponent(new VisualAABBC(data.position.toMutable, 3f, None))
      .addComponent(new SimulationImmutableC())
      .addComponent(new SnapshotC())

    List(base)
  }

}
