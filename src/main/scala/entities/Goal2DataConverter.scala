/*
 * Converts a goal entity to and from GoalCreationData. The data-taking convert builds a kinematic
 * body with two fixtures that share the entity ID as fixtureIDWithoutIndex and are told apart by
 * fixtureIndex. Index 0 is a small solid circle. Index 1 is a radius-14 sensor that masks players.
 * That sensor is wrapped by reference in a HeroSensor with cacheTime 10, then in a
 * PersistentHeroSensor, and handed to GoalC. A single entity is returned.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import entities.EntityCreator.Context
import ecs.Entity
import components._
import systems._
import physics.Box2DUtils._
import physics.CollisionCategory
import zenrelia.math.Vector2R

import scala.collection.mutable.{MutableList ⇒ mList}

import components.identity.GoalC
import components.rendering.VisualAABBC
import systems.dorririx.{HeroSensor, PersistentHeroSensor}

object Goal2DataConverter extends Entity2DataConverter
{
  def convert(entity: Entity): GoalCreationData =
  {
    val position = new Vector2R(entity.comp[TransformC].position)

    GoalCreationData(position = position, entityID = entity.ID)
  }

  def convert(data: GoalCreationData, context: Context): List[Entity] =
  {
    val e = Entity(data.entityID)

    val bd = createBodyDef(data.position, BodyType.KinematicBody, fixedRotation = true,
                           linearDampening = 0.5f, gravityScale = 0f)

    val fd = new mList[FixtureData]()
    val f = new FixtureData(fixtureDef = createFixtureDef(shape = createCircleShape(0.5f), density = 1f,
                                                          friction = 1f, isSensor = false, cc = Set(CollisionCategory.Enemy),
                                                          cm = CollisionCategory.Players),
                            fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 0, particleCollider = false,
                            disableCollision = (a,b) ⇒ true)
    fd += f

    // Zero density and friction, with isSensor true, make this fixture a detection area rather
    // than a physical obstacle.
    val hs = new FixtureData(fixtureDef = createFixtureDef(shape = createCircleShape(14f), density = 0f,
                                                           friction = 0f, isSensor = true,
                                                           cc = Set(CollisionCategory.Elements),
                                                           cm = CollisionCategory.Players),
                             fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 1, particleCollider = false)
    fd += hs

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

    e.addComponent(transform)
     .addComponent(new GoalC(new PersistentHeroSensor(new HeroSensor(new FixtureRef(hs), cacheTime = 10))))
     .addComponent(new ParticleC())
     .addComponent(new BorderExtenderC(Array(data.position)))
     .addComponent(new Convertible2DataC(e ⇒ convert(e)))
     .addComponent(new VisualAABBC(data.position.toMutable, 10f, Some(transform)))
     .addComponent(new SnapshotC())

    List(e)
  }
}
