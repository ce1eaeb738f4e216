/*
 * Builds a weak point entity from WeakPointCreationData. Only the data-to-entity direction exists,
 * and no Convertible2DataC is added. The entity is a kinematic body with one small circle fixture,
 * plus a DashTargetC carrying the data's blocker, combo, multiplicity and config values. The
 * network component depends on the side: the server gets a ServerNetworkC, and a client gets a
 * ClientNetworkC that handles transform and active-state data.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.WeakPointC
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.Entity
import ecs.utils.Tick
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, WeakPointCreationData}
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object WeakPoint2DataConverter extends Entity2DataConverter {
  def convert(data: WeakPointCreationData, context: Context): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable,
      BodyType.KinematicBody,
      fixedRotation = false,
      0,
      0
    )

    val fd = mutable.MutableList[FixtureData]()

    // The fixture is a radius-1 circle that is not a sensor, in the HeroDashTarget category, and
    // it collides only with HeroDash.
    val f = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius = 1, position = new Vector2()),
        density = 0f,
        friction = 1,
        isSensor = false,
        Set(CollisionCategory.HeroDashTarget),
        Set(CollisionCategory.HeroDash)
      ),
      e.ID,
      0,
      false
    )
    fd += f

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    e.addComponent(transform)
      .addComponent(new SnapshotC())
      .addComponent(new DashTargetC(
        data.isBlocker,
        0,
        data.addsToCombo,
        data.multiplicity,
        data.dtConfig
      ))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new WeakPointC(data.visualScale))
      .addComponent(new VisualAABBC(data.position.toMutable, 3, Some(transform)))

    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3), new Tick(1)))
    } else {
      // Prediction is off. Each strategy added below is registered under the data class it
      // handles.
      val predict = false
      e.addComponent({
        val cn = new ClientNetworkC(predict)
        cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
        cn.addStrategy(new components.ClientNetworkActiveStrategy(), classOf[NetworkActiveData])
        cn
      })
    }

    List(e)
  }
}
