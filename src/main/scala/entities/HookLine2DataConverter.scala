/*
 * Converts hook line entities to and from HookLineCreationData. The entity-to-data direction reads
 * the chain vertices, or uses the entity's position as a one-vertex line when there is no ChainC.
 * The data-to-entity direction builds a static sensor body at the vertices' center point and picks
 * a circle for a single point or a chain shape otherwise. It then attaches hooking, border,
 * snapshot and visual components. Entities built with standalone set get a Convertible2DataC that
 * calls back into the first convert, so the two directions form a round trip.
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
import components.identity.HookLineC
import com.badlogic.gdx

object HookLine2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): HookLineCreationData = {
    val maybeChain = entity.compOption[ChainC]
    val vertices =
      maybeChain match {
        case Some(chain) => chain.vertices
        // With no ChainC, the position becomes the only vertex, and convert(data) treats a length
        // of 1 as the single-point case.
        case None        => Array(new Vector2R(entity.comp[TransformC].position))
      }
    // Data read back from an entity is always standalone, so rebuilding it restores the
    // Convertible2DataC.
    val standalone = true
    HookLineCreationData(vertices, standalone, entity.ID)
  }

  def convert(data: HookLineCreationData): List[Entity] = {
    val e = new Entity(data.entityID)

    val centerPos =
      PolygonUtils.centerPoint(new util.ArrayList(data.vertices.toIndexedSeq))

    val bd = Box2DUtils.createBodyDef(centerPos, BodyDef.BodyType.StaticBody,
      fixedRotation = true, 0, 0)

    // This flag picks the circle shape, skips ChainC, passes Some(0, 0) instead of None to
    // HookableC and chooses how VisualAABBC is built.
    val isSinglePoint = data.vertices.length == 1

    val fd = mutable.MutableList[FixtureData]()
    /** CONVERSION BETWEEN DESCRIPTION & COMPONENT(S) */
    val shape = if (isSinglePoint) {
      Box2DUtils.createCircleShape(0.9f)
    } else {
      // chain vertices are relative to the body's center
      Box2DUtils.createChainShape(
        data.vertices.map(v => new Vector2R(v.x - centerPos.x,
          v.y - centerPos.y)))
    }

    val sensor = true

    // This is the body's only fixture, index 0: a sensor in the Ground category whose mask holds
    // only Players.
    fd += new FixtureData(Box2DUtils.createFixtureDef(shape, 1, 0.1f, sensor,
      Set(CollisionCategory.Ground), CollisionCategory.Players), e.ID.value, fixtureIndex = 0, particleCollider = false)

    if (!isSinglePoint)
      // Only multi-vertex lines keep a ChainC, and that component is what convert(entity) looks
      // for to recover the vertices.
      e.addComponent(new ChainC(data.vertices))

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)
    e.addComponent(transform)
    e.addComponent(new HookLineC)
     .addComponent(new ParticleC)
     .addComponent(new HookableC(
       if (isSinglePoint)
         Some(new Vector2R(0, 0))
       else None,
       new Vector2R(0, 19.0f), 0.1f,
       detachOnShort = true))
     .addComponent(new BorderExtenderC(data.vertices))
  	 .addComponent(new SnapshotC)
     .addComponent(new InterpolationTransformC(transform))

    // Without standalone, the entity gets no Convertible2DataC and cannot be turned back into data
    // through it.
    if (data.standalone) {
      e.addComponent(new Convertible2DataC(
        (x: Entity) => HookLine2DataConverter.convert(x)))
    }

    /** VISUALS */
    if (isSinglePoint) {
      e.addComponent(
        new VisualAABBC(data.vertices.head.toMutable, 10.0f,
          Some(transform)))
    } else {
      val aabb: zenrelia.general.Pair[gdx.math.Vector2, gdx.math.Vector2] =
        // The multi-vertex box covers all vertices and gets the same 10.0f that the single-point
        // branch passes.
        PolygonUtils.getAABB(new util.ArrayList(data.vertices.toList), 10.0f)
      e.addComponent(
        new VisualAABBC(aabb.first, aabb.second, Some(transform)))
    }

    List(e)
  }
}
