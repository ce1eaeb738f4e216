/*
 * Converts impulse giver entities to and from ImpulseGiverCreationData, which holds position,
 * force, direction and width. Rebuilding places a static sensor box at the position, rotated to
 * lie perpendicular to dir. It also works out the line's two end points in world space, but uses
 * them only for the visual bounds. The impulse, border, snapshot and conversion components are
 * always added, and ParticleC only on clients.
 */
package entities

import ecs.Entity
import java.util
import zenrelia.math.{PolygonUtils, Vector2R}
import com.badlogic.gdx.physics.box2d._
import physics.{Box2DUtils, CollisionCategory}
import components.rendering.VisualAABBC
import scala.collection.mutable
import scala.collection.JavaConversions._
import components._
import com.badlogic.gdx
import com.badlogic.gdx.math
import entities.EntityCreator.Context

object ImpulseGiver2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): ImpulseGiverCreationData = {
    val position: gdx.math.Vector2 =
      new gdx.math.Vector2(entity.comp[TransformC].position)
    val igc = entity.comp[ImpulseGiverC]
    val force = igc.force
    val dir = igc.dir
    val width = igc.width
    // These are the same fields convert(data) passes to ImpulseGiverC, so a rebuilt entity
    // converts back to equal data.
    ImpulseGiverCreationData(position, force, dir, width, entity.ID)
  }

  def convert(data: ImpulseGiverCreationData, context: Context): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position,
      BodyDef.BodyType.StaticBody, fixedRotation = true, 0, 0)

    val fd = mutable.MutableList[FixtureData]()

    // end points of the impulse line, perpendicular to its direction
    val p1 =
      // The end points lie half a width either side of the origin along dir + π/2. For example,
      // dir = 0 and width = 4 give p1 = (0, 2) and p2 = (0, -2).
      new math.Vector2(math.MathUtils.cos(data.dir + math.MathUtils.PI / 2) *
        data.width / 2,
        math.MathUtils.sin(data.dir + math.MathUtils.PI / 2) *
          data.width / 2)

    val p2 =
      new math.Vector2(-math.MathUtils.cos(data.dir + math.MathUtils.PI / 2) *
        data.width / 2,
        -math.MathUtils.sin(data.dir + math.MathUtils.PI / 2) *
          data.width / 2)

    // Adding the position moves the end points into world space for the AABB only; the fixture
    // stays in body-local coordinates.
    val p1World = new Vector2R(p1.x + data.position.x, p1.y + data.position.y)
    val p2World = new Vector2R(p2.x + data.position.x, p2.y + data.position.y)

    // The thin box uses the same dir + π/2 rotation as p1 and p2, so it lies along the impulse
    // line. It has zero density and friction, is a sensor, and is a particle collider.
    fd += new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createBoxShape(
        new math.Vector2(data.width, 0.1f), new math.Vector2(0, 0),
        data.dir + math.MathUtils.PI / 2), density = 0, friction = 0,
      isSensor = true, cc = Set(CollisionCategory.Elements),
      cm = CollisionCategory.Players +
        CollisionCategory.Elements),
      e.ID.value, fixtureIndex = 0, particleCollider = true)

    val aabb: zenrelia.general.Pair[gdx.math.Vector2, gdx.math.Vector2] =
      PolygonUtils.getAABB(new util.ArrayList(List(p1World, p2World)), 10.0f)


    /** ADDING COMPONENTS TO ENTITY */

    e.addComponent(new TransformC(bd, fd.toList, hasAngle = false,
      hasVelocity = false))
    e.addComponent(new ImpulseGiverC(data.force, data.dir, data.width))
    // The border extender gets only the center position, not the end points.
    e.addComponent(
      new BorderExtenderC(Array(new Vector2R(data.position))))
    e.addComponent(
      new Convertible2DataC(
        (x: Entity) => ImpulseGiver2DataConverter.convert(x)))
    e.addComponent(
      new VisualAABBC(aabb.first, aabb.second))
    e.addComponent(new SimulationImmutableC)
    e.addComponent(new SnapshotC)
    // Only client-side entities get ParticleC.
    if (context.isClient)
      e.addComponent(new ParticleC)

    List(e)
  }
}
