/*
 * Converts coin entities to and from CoinCreationData, which keeps only position and ID.
 * Rebuilding makes a dynamic, fixed-rotation body with two sensor circles: a radius-1 pickup
 * sensor that touches elements and players, and a radius-6 sensor only for players. Servers add
 * ServerNetworkC. Clients add a ClientNetworkC with strategies for transform and coin data.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.{ClientNetworkCoinStrategy, CoinC, NetworkCoinData}
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, LocalReconciliationTransform, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.Entity
import ecs.utils.Tick
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object Coin2DataConverter extends Entity2DataConverter {

	def convert(entity: Entity): CoinCreationData = {
		val position = new Vector2R(entity.comp[TransformC].position)
		CoinCreationData(position, entity.ID)
	}

	def convert(data: CoinCreationData, context: EntityCreator.Context): List[Entity] = {
		val e = new Entity(data.entityID)

		// The 0.5f and 0 passed here are body parameters taken from the call as written.
		val bd = Box2DUtils.createBodyDef(data.position,
			BodyType.DynamicBody, fixedRotation = true, 0.5f, 0)

		val radius: Float = 1

		val fd = mutable.MutableList[FixtureData]()

		// The fixture with index 0 is the small pickup circle, and its radius matches the RadiusC
		// added below.
		val f = new FixtureData(
					Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(radius), 1, 1, isSensor = true,
						cc = Set(CollisionCategory.Elements),
						cm = Set(CollisionCategory.Elements) ++ CollisionCategory.Players),
				e.ID.value, 0, particleCollider = false)

		// This is the wider fixture with index 1, and its density argument is 0 rather than 1.
		val fHeroSensor = new FixtureData(
					Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(6), 0, 1, isSensor = true,
						cc = Set(CollisionCategory.Elements),
						cm = CollisionCategory.Players),
				e.ID.value, 1, particleCollider = false)

		fd += f
		fd += fHeroSensor

		val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

		e.addComponent(transform)
			.addComponent(new RadiusC(radius))
			.addComponent(new CoinC(collected = false))
			.addComponent(new ParticleC())
			.addComponent(new BorderExtenderC(Array(data.position)))
			.addComponent(new Convertible2DataC[CoinCreationData](Coin2DataConverter.convert))
			.addComponent(new VisualAABBC(data.position.toMutable, 40, Some(transform)))
			.addComponent(new SnapshotC())
			.addComponent(new InterpolationTransformC(transform))

		// The Tick(10) passed to ServerNetworkC is a value of the server networking component.
		if(context.isServer) e.addComponent(new ServerNetworkC(new Tick(10)))
		else {
			val predict = false
			val cn = new ClientNetworkC(predict)
			// With prediction off, the client reconciles transform data through
			// LocalReconciliationTransform(50, .01f).
			cn.addStrategy(new ClientNetworkTransformStrategy(Some(LocalReconciliationTransform(50, .01f))), classOf[NetworkTransformData])
			cn.addStrategy(new ClientNetworkCoinStrategy(), classOf[NetworkCoinData])
			e.addComponent(cn)
		}

		List(e)
	}
}
