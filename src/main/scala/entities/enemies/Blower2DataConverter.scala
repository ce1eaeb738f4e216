/*
 * Converts a blower between its entity form and BlowerCreationData, keeping only the position and
 * entity ID on the way to data. The rebuilt entity sits on a kinematic body with two circle
 * fixtures: a large sensor that BlowerC reads through a MultiHeroSensor, and a small solid core.
 * No network component is attached to it here. Particles are added only in client or map editor
 * contexts.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import ecs.Entity
import entities.{BlowerCreationData, Entity2DataConverter, EntityCreator}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory => CC}
import systems.FixtureRef
import systems.dorririx.MultiHeroSensor

import scala.collection.mutable

import components._
import components.identity._
import components.rendering._

object Blower2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): BlowerCreationData = {
    val position: Vector2 = new Vector2(entity.comp[TransformC].position)

    BlowerCreationData(new Vector2R(position), entity.ID)
  }

  def convert(data: BlowerCreationData, context: EntityCreator.Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd =        Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = true, linearDampening = 1f, gravityScale = 0f)
    val blowRadius = 12
    val fd: mutable.MutableList[FixtureData] = mutable.MutableList[FixtureData]()
    // Index 0 is a sensor of radius 12, so players inside it are detected without being pushed;
    // BlowerC gets this same FixtureData through a FixtureRef.
    val blowSensor = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(blowRadius),
        density = 0f,
        friction = 0f,
        isSensor = true,
        cc = Set(CC.Enemy),
        cm = CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = false
    )
    fd += blowSensor
    // Index 1 is a solid core of radius 0.8 in the Ground category rather than Enemy, colliding
    // only with players.
    fd += new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(0.8f),
        density = 0f,
        friction = 0f,
        isSensor = false,
        cc = Set(CC.Ground),
        cm = CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 1,
      particleCollider = false
    )
    val transform: TransformC = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

    e.addComponent(transform)
    e.addComponent(new Convertible2DataC[BlowerCreationData](convert))
    e.addComponent(new VisualAABBC(new Vector2(data.position.toMutable), 3f, updateTransform = Some(transform)))
    e.addComponent(new ImpulseReceiverC())
    e.addComponent(new BlowerC(new MultiHeroSensor(new FixtureRef(blowSensor))))
    e.addComponent(new SnapshotC())

    e.addComponent(new InterpolationTransformC(transform))
    if(context.isClient() || context.isMapeditor()) {
      e.addComponent(new ParticleC())
    }

    List(e)
  }
}
