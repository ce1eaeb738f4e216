/*
 * Converts beam crack entities to and from BeamCrackCreationData, which keeps position, angle, the
 * ground entity's ID and the crack's own ID. Rebuilding makes a static crack body with no
 * fixtures. It also asks the EntityCreator for a weak point and returns both entities.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.BeamCrackC
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.ROEntityRef
import zenrelia.math.Vector2R
import physics.Box2DUtils

object BeamCrack2DataConverter extends Entity2DataConverter {

	def convert(entity: Entity): BeamCrackCreationData = {
		val transform = entity.comp[TransformC]
		BeamCrackCreationData(
			new Vector2R(transform.position),
			transform.angle,
			entity.comp[BeamCrackC].ground.getEntityID,
			entity.ID)
	}

	/**
	 * The weak point's ID is the crack ID plus one, so two cracks with adjacent IDs would clash.
	 */
	def convert(data: BeamCrackCreationData, ec: EntityCreator): List[Entity] = {
		val base = new Entity(data.entityID)
		val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.StaticBody, fixedRotation = true, 1, 1)
		bd.angle = data.angle

		// An empty fixture list leaves the crack body with no collision shapes.
		val fd = List[FixtureData]()

		// The weak point takes the ID following the crack's own
		val weakPoint = ec.createEntities(WeakPointCreationData(
			data.position,
			true,
			false,
			DashTargetC.Two,
			1,
			1,
			new EntityID(data.entityID.value + 1)))

		// The weak point is turned to the crack's angle after it is created.
		weakPoint.head.comp[TransformC].setAngle(data.angle)

		val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = false)

		base.addComponent(transform)
			.addComponent(new ParticleC())
			.addComponent(new Convertible2DataC[BeamCrackCreationData](BeamCrack2DataConverter.convert))
			.addComponent(new BeamCrackC(new ROEntityRef(data.groundID), new ROEntityRef(weakPoint.head.ID)))
			.addComponent(new VisualAABBC(data.position.toMutable, 3, None))
			.addComponent(new SnapshotC())

		// The crack comes first, and the weak point it references second.
		List(base, weakPoint.head)
	}
}
