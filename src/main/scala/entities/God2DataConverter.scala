/*
 * Converts a god entity to and from GodCreationData. The data-taking convert builds a static body
 * with one sensor circle. It then adds GodC and a Convertible2DataC that maps back through the
 * one-argument convert. It also attaches components for talking and for camera following. One
 * entity is returned.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import entities.EntityCreator.Context
import ecs.Entity
import components._
import physics.Box2DUtils._
import physics.CollisionCategory

import scala.collection.mutable.{MutableList ⇒ mList}

import components.identity.GodC

object God2DataConverter extends Entity2DataConverter
{
  def convert(entity: Entity): GodCreationData =
  {
    val position = new Vector2(entity.comp[TransformC].position)

    GodCreationData(position = position, entityID = entity.ID)
  }

  def convert(data: GodCreationData, context: Context): List[Entity] =
  {
    val e = Entity(data.entityID)

    val bd = createBodyDef(data.position, BodyType.StaticBody, fixedRotation = true,
                           linearDampening = 0, gravityScale = 0)

    // The value is kept in a named val and passed to createCircleShape, giving a sensor circle of
    // radius 1.
    val radius = 1f
    val fd = new mList[FixtureData]()
    val f = new FixtureData(fixtureDef = createFixtureDef(shape = createCircleShape(radius), density = 1f,
                                                          friction = 1f, isSensor = true,
                                                          cc = Set(CollisionCategory.Elements),
                                                          cm = Set(CollisionCategory.Elements) ++
                                                            CollisionCategory.Players),
                            fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 0, particleCollider = false)
    fd += f

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

    e.addComponent(transform)
     .addComponent(new GodC())
     .addComponent(new Convertible2DataC(e ⇒ convert(e)))
     .addComponent(new TalkingC(positionOffset = new Vector2(0f, 5f)))
     .addComponent(new CameraFollowingC(hard = true, innerRadius = 10f, posOffset = new Vector2(0, -5),
                                        active = true, greedy = true))

    List(e)
  }
}
