/*
 * Converts beam entities to and from BeamCreationData. Saving keeps the beam's chain vertices, or
 * the transform position when the entity has no ChainC. Rebuilding centres a static body on the
 * vertices, shifts them into local space and thickens the chain into a polygon. That polygon is
 * split into Box2D fixtures, and the entity gets its identity, ground and snapshot components,
 * plus particles on clients.
 */
package entities

import java.util

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.{BeamC, GroundC}
import components.rendering.VisualAABBC
import ecs.Entity
import zenrelia.general.Pair
import zenrelia.math.{PolygonUtils, Vector2R}
import physics.{Box2DUtils, CollisionCategory}
import utils.Implicits._
import utils.PolygonUtils2

import scala.collection.JavaConversions._
import scala.collection.mutable

object Beam2DataConverter extends Entity2DataConverter {

	def convert(entity: Entity): BeamCreationData = BeamCreationData(
		entity.compOption[ChainC] match {
			// A beam without a ChainC falls back to a one-vertex array at its transform position,
			// so the data always holds at least one vertex.
			case Some(chain) => chain.vertices
			case None => Array[Vector2R](new Vector2R(entity.comp[TransformC].position))
		},
		entity.ID)

	def convert(data: BeamCreationData, context: EntityCreator.Context): List[Entity] = {
		val e = new Entity(data.entityID)

		// The body is placed at the polygon's centre point, and the vertices below are made
		// relative to it, so the fixtures line up with the world-space chain.
		val centerPos = PolygonUtils.centerPoint(new util.ArrayList[Vector2R](data.vertices.toIndexedSeq))
		val bd = Box2DUtils.createBodyDef(centerPos, BodyType.StaticBody, fixedRotation = true, 0, 0)
		
		// Functional conversion into the entities local space
		val polygon = PolygonUtils2.chain2Polygon(
			data.vertices.map(x => new Vector2R(
				x.x - centerPos.x,
				x.y - centerPos.y
			)), 4, expandFromCenter = true, 0f)

		// A single polygon may become several Box2D polygons, and each one gets its own fixture
		// below.
		val eightifieds = PolygonUtils.generalPolygon2Box2D(new util.ArrayList[Vector2R](polygon))
		val fd = mutable.MutableList[FixtureData]()
		for(eightified <- eightifieds) {
			val shape = Box2DUtils.createPolygonShape(eightified.toList)
			// Each beam fixture is in the Ground category and collides with players and elements.
			fd += new FixtureData(
				Box2DUtils.createFixtureDef(shape, 1, 1, isSensor = false,
					cc = Set(CollisionCategory.Ground),
					cm = CollisionCategory.Players ++ Set(CollisionCategory.Elements)),
				e.ID.value, 0, particleCollider = false)
		}

		val tc = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)
		// The position is set again so the transform holds the centre point even before a body
		// exists.
		tc.position.set(centerPos)

		// ChainC and BorderExtenderC keep the world-space vertices, not the local ones used for
		// the fixtures.
		e.addComponent(new ChainC(data.vertices))
			.addComponent(tc)
			.addComponent(new BeamC())
			.addComponent(new BorderExtenderC(data.vertices))
			.addComponent(new Convertible2DataC[BeamCreationData](Beam2DataConverter.convert))
			.addComponent(new SnapshotC())
			.addComponent(new GroundC())
			.addComponent(new ActiveC(true))

		if(context.isClient) {
			e.addComponent(new ParticleC())
		}

		// The visual bounds come from the world-space vertices, passed with a margin of 2.
		val aabb: Pair[Vector2, Vector2] = PolygonUtils.getAABB(new util.ArrayList[Vector2R](data.vertices.toList), 2f)
		e.addComponent(new VisualAABBC(
			aabb.first,
			aabb.second,
			None
		))

		List(e)
	}
}
