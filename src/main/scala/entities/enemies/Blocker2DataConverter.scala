/*
 * Converts a blocker between its entity form and BlockerCreationData. Going to data keeps only the
 * transform position and the entity ID. Going back builds one entity on a kinematic circular body
 * and stores the entity-to-data overload in Convertible2DataC, so the result converts back to the
 * same data. The EntityCreator context decides which particle and network components are attached.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import ecs.Entity
import ecs.utils.Tick
import entities.{BlockerCreationData, Entity2DataConverter, EntityCreator}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory => CC}
import systems.FixtureRef

import scala.collection.mutable

import components._
import components.networking._
import components.identity._
import components.rendering._

object Blocker2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): BlockerCreationData = {
    val position: Vector2 = new Vector2(entity.comp[TransformC].position)

    BlockerCreationData(new Vector2R(position), entity.ID)
  }

  def convert(data: BlockerCreationData, context: EntityCreator.Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // A kinematic body with gravity scale 0 is not pushed by gravity or by contacts; it moves only
    // by velocity set in code.
    val bd =        Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = true, linearDampening = 0f, gravityScale = 0f)
    val radius =    3f
    val fd: mutable.MutableList[FixtureData] = mutable.MutableList[FixtureData]()
    // A solid circle of radius 3 in the Enemy category that collides only with the player
    // categories; FeelerC below wraps this same fixture.
    val f: FixtureData = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius),
        density = 0.1f,
        friction = 1.0f,
        isSensor = false,
        cc = Set(CC.Enemy),
        cm = Set[CC.Value]() ++ CC.Players
      ),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = true
    )
    fd += f
    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)

    e.addComponent(transform)
    e.addComponent(new RadiusC(radius))
    e.addComponent(new Convertible2DataC[BlockerCreationData](convert))
    e.addComponent(new VisualAABBC(new Vector2(data.position.toMutable), 13f, updateTransform = Some(transform)))
    e.addComponent(new ImpulseReceiverC())
    e.addComponent(new BlockerC())
    e.addComponent(new SnapshotC())
    e.addComponent(new FeelerC(new FixtureRef(f)))

    e.addComponent(new InterpolationTransformC(transform))
    if(context.isClient() || context.isMapeditor()) {
      e.addComponent(new ParticleC())
    }

    // Every context that is not the server takes the else branch, map editor included, and gets a
    // non-predicting ClientNetworkC that routes transform, enemy and health data to their
    // strategies by data class.
    if (context.isServer()) {
      e.addComponent(new ServerNetworkC(new Tick(3)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      cn.addStrategy(new ClientNetworkHealthStrategy(), classOf[NetworkHealthData])
      e.addComponent(cn)
    }

    List(e)
  }
}
