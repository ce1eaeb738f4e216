/*
 * Converts a mine between an entity and creation data that holds only its position and entity ID.
 * Building from data creates a static Box2D body with three circle fixtures on the same entity: a
 * solid body that collides with ground and other elements, a player sensor of the same size, and a
 * much larger player sensor that MineC receives through a FixtureRef. Every mine gets a
 * Convertible2DataC, so its position can always be read back.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.MineC
import components.rendering.VisualAABBC
import ecs.Entity
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, MineCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef

object Mine2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): MineCreationData = {
    val position = new Vector2R(entity.comp[TransformC].position)
    MineCreationData(position, entityID = entity.ID)
  }

  def convert(data: MineCreationData, context: Context): List[Entity] = {
    val e = Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.StaticBody, fixedRotation = true, 1, 0)
    val radius = .5f
    val fd = collection.mutable.MutableList[FixtureData]()
    // This solid fixture at index 0 is the only non-sensor one, and its filter lists both Ground
    // and Elements.
    val f = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(radius),
      0.1f, 1, isSensor = false, Set(CollisionCategory.Elements), Set(CollisionCategory.Ground, CollisionCategory.Elements)), e.ID.value, 0, particleCollider = false)
    // The index-1 sensor has the same 0.5 radius as the solid body and is filtered against
    // Players.
    val fSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(radius),
      0, 1, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players), e.ID.value, 1, particleCollider = false)
    // The index-2 sensor has a radius of 16, against 0.5 for the others, and it is the fixture
    // handed to MineC below.
    val fHeroSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(16),
      0, 1, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players), e.ID.value, 2, particleCollider = false)

    fd += f
    fd += fSensor
    fd += fHeroSensor

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)
    e.addComponent(transform)
      .addComponent(new RadiusC(radius))
      .addComponent(new Convertible2DataC(entity => convert(entity)))
      .addComponent(new VisualAABBC(new Vector2(data.position.toMutable), 3f, Some(transform)))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new MineC(new FixtureRef(fHeroSensor)))
      .addComponent(new SnapshotC())
      .addComponent(new EnemyC(alive = true, showIndicator = false, IdleEnemyIndicatorSetting))

    // Particles are added only for client contexts.
    if (context.isClient) e.addComponent(new ParticleC())

    List(e)
  }

}
