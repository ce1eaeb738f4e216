/*
 * Builds one static ground surface entity spanning data.min to data.max from creation data. Unlike
 * the other converters here, it takes no context and provides no entity-to-data converter.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import ecs.Entity
import components.{FixtureData, SimulationImmutableC, SnapshotC, SoftSeparatorC, TransformC}
import components.identity.SurfaceC
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef

import scala.collection.mutable

object Surface2DataConverter extends Entity2DataConverter {

  def convert(data: SurfaceCreationData): List[Entity] = {
    val e = new Entity(data.entityID)

    // The body sits at a fixed height of -2, centred on the span, so min -10 and max 10 place it
    // at (0, -2).
    val y = -2f
    val bd = Box2DUtils.createBodyDef(
      position = new Vector2((data.max + data.min) / 2, y),
      t = BodyDef.BodyType.StaticBody,
      fixedRotation = true, linearDampening = 0, gravityScale = 0
    )
    // Left empty, so TransformC creates the body with no fixtures at all.
    val fd = mutable.MutableList[FixtureData]()

    // not added to the body's fixtures; only referenced by the soft separator
    val fdSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createBoxShape(new Vector2(data.max - data.min, 0.1f), new Vector2(), 0),
        1f, 0.1f, isSensor=false,
        Set(CollisionCategory.Ground),
        Set(CollisionCategory.Enemy)
      ), e.ID, 0, particleCollider=false,
      disableCollision = { (ba, bb) =>
        // Returns true for every body pair, whatever the Ground and Enemy categories set above.
        true
      }
    )

    e.addComponent(new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false))
      .addComponent(new SurfaceC(data.min, data.max))
      .addComponent(new SimulationImmutableC)
      .addComponent(new SoftSeparatorC(new FixtureRef(fdSensor)))
      .addComponent(new SnapshotC)

    List(e)
  }
}
