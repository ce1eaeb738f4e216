/*
 * Converts a kill line between an entity and its creation data. Building the entity places a
 * kinematic Box2D chain body at the centre point of the given world-space vertices and stores the
 * vertices as offsets from that centre. Going the other way, the transform position is added back
 * to those offsets. Only standalone lines get a Convertible2DataC, which calls back into the
 * entity-to-data convert.
 */
package entities.enemies

import java.util

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.KillLineC
import components.rendering.VisualAABBC
import ecs.Entity
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, KillLineCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.JavaConversions._

object KillLine2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): KillLineCreationData = {
    val position = entity.comp[TransformC].position
    // ChainC holds vertices relative to the body, so each one is shifted by the transform
    // position. For example, relative (1, 0) with position (5, 2) gives (6, 2).
    val vertices = entity.comp[ChainC].vertices.map(x => {
      new Vector2R(x.x + position.x, x.y + position.y)
    })
    // standalone is always written as true here, whatever the entity's KillLineC holds.
    KillLineCreationData(vertices, standalone = true, entityID = entity.ID)
  }

  def convert(data: KillLineCreationData, context: Context): List[Entity] = {
    val e = Entity(data.entityID)

    // The body is placed at the polygon centre so that the chain shape can be built from offsets
    // around it.
    val centerPos = zenrelia.math.PolygonUtils.centerPoint(new util.ArrayList(seqAsJavaList(data.vertices.toIndexedSeq)))
    // If the vertices are (0,0) and (4,0) and the centre comes out as (2,0), the offsets are
    // (-2,0) and (2,0).
    val relativeVertices = data.vertices.map(x => new Vector2R(x.x - centerPos.x, x.y - centerPos.y))

    val bd = Box2DUtils.createBodyDef(centerPos, BodyType.KinematicBody, fixedRotation = true, 0, 0)
    val fd = collection.mutable.MutableList[FixtureData]()

    // There is a single solid chain fixture at index 0, in the Enemy category, with
    // CollisionCategory.Players as the last filter argument.
    fd += new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createChainShape(relativeVertices),
      1, 0.1f, isSensor = false, Set(CollisionCategory.Enemy), CollisionCategory.Players), e.ID.value, 0, particleCollider = false)

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)
    e.addComponent(transform)
      .addComponent(new ChainC(relativeVertices))
      .addComponent(new KillLineC(active = true, data.standalone))
      .addComponent(new BorderExtenderC(data.vertices))
      .addComponent(new SimulationImmutableC())
      .addComponent(new SnapshotC())

    // Non-standalone lines get no data converter, so they cannot be turned back into creation
    // data.
    if (data.standalone) e.addComponent(new Convertible2DataC(entity => convert(entity)))

    if (context.isClient) {
      e.addComponent(new ParticleC())
    }

    // The visual bounds are built from the world-space vertices, not the relative ones passed to
    // the chain.
    val aabb = zenrelia.math.PolygonUtils.getAABB(new util.ArrayList(seqAsJavaList(data.vertices.toList)), 2)
    e.addComponent(new VisualAABBC(aabb.first, aabb.second, Some(transform)))

    List(e)
  }

}
