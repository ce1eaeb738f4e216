/*
 * Converts door lines both ways between an Entity and DoorLineCreationData. The data-to-entity
 * path builds a static body at the centre point of the vertices, and a chain fixture whose
 * collision mask depends on the colour ID. It adds the components that mark the entity as a door
 * line, and registers the entity-to-data overload as its Convertible2DataC so the entity can be
 * turned back into data. The entity-to-data path reads the chain vertices, the colour ID and the
 * entity ID.
 */
package entities

import java.util

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.DoorLineC
import components.rendering.VisualAABBC
import ecs.Entity
import zenrelia.math.{PolygonUtils, Vector2R}
import physics.{Box2DUtils, CollisionCategory}
import team.PlayerColors

import scala.collection.{JavaConversions, mutable}

object DoorLine2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): DoorLineCreationData = {
    val vertices = entity.compOption[ChainC] match {
      case Some(chain) =>
        chain.vertices
      case None =>
        // Without a ChainC, the entity's transform position becomes a one-vertex array.
        Array(new Vector2R(entity.comp[TransformC].position))
    }
    val colorID = entity.comp[DoorLineC].colorID
    DoorLineCreationData(vertices, colorID, entity.ID)
  }

  def convert(data: DoorLineCreationData): List[Entity] = {
    val e = new Entity(data.entityID)
    val centerPos = PolygonUtils.centerPoint(new util.ArrayList[Vector2R](JavaConversions.seqAsJavaList(data.vertices.toIndexedSeq)))
    val bd = Box2DUtils.createBodyDef(centerPos, BodyType.StaticBody, fixedRotation = true, 0f, 0f)
    val fd = mutable.MutableList[FixtureData]()
    // Vertices are shifted into body-local coordinates, since the body sits at the centre; for
    // example, (5,3) with a centre of (2,1) becomes (3,1).
    val shape = Box2DUtils.createChainShape(
      data.vertices.map(x => new Vector2R(x.x - centerPos.x, x.y - centerPos.y)))
    // the default color blocks all players, any other color lets its own players through
    val ccToConsiderWhenMasking =
      if (data.colorID == PlayerColors.COLOR_ID0)
        CollisionCategory.Players
      else
        CollisionCategory.Players - PlayerColors.getCollisionCategory(data.colorID)
    // The fixture belongs to Ground, and Elements is always added to the mask, so elements collide
    // with the line whatever its colour.
    fd += new FixtureData(Box2DUtils.createFixtureDef(shape, 1f, 1f, isSensor = false, Set(CollisionCategory.Ground), ccToConsiderWhenMasking ++ Set(CollisionCategory.Elements)), e.ID.value, 0, particleCollider = false)
    e.addComponent(new ChainC(data.vertices))
      .addComponent(new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false))
      .addComponent(new DoorLineC(data.colorID))
      .addComponent(new BorderExtenderC(data.vertices))
      .addComponent(new Convertible2DataC(DoorLine2DataConverter.convert))
      .addComponent(new TriggerableC())
      .addComponent(new SimulationImmutableC())
      .addComponent(new SnapshotC())
    // The visual bounds come from the world-space vertices, with a margin of 2.
    val aabb = PolygonUtils.getAABB(new util.ArrayList[Vector2R](JavaConversions.seqAsJavaList(data.vertices.toList)), 2f)
    e.addComponent(new VisualAABBC(aabb.first, aabb.second, None))

    List[Entity](e)
  }
}
