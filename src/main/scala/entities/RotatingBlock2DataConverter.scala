/*
 * Converts rotating blocks between creation data and a live entity. The data keeps position, size
 * and ID. Rebuilding gives a kinematic box that spins at a fixed rate, can be hooked, and extends
 * the level border at its position. Network setup depends on the creation context: a server entity
 * gets a sending component, and a client entity gets a receiving one that applies transform data
 * instead of predicting.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, NetworkTransformData, ServerNetworkC}
import components.{TransformC, _}
import components.identity.RotatingBlockC
import ecs.Entity
import ecs.utils.Tick
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object RotatingBlock2DataConverter extends Entity2DataConverter {
    def convert(entity: Entity): RotatingBlockCreationData = {
        val transform = entity.comp[TransformC]

        val position = new Vector2(transform.position)
        val size = entity.comp[SizeC].size

        RotatingBlockCreationData(new Vector2R(position), size, entity.ID)
    }

    def convert(data: RotatingBlockCreationData, context: EntityCreator.Context): List[Entity] = {
        val e = Entity(ID = data.entityID)

        // As a kinematic body with zero gravity scale, it moves only by the velocity set on it and
        // is not pushed by collisions.
        val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = false,
            linearDampening = 1f, gravityScale = 0f)

        val fd = mutable.MutableList[FixtureData]()

        // The fixture is solid, not a sensor, and collides with ground, hooks and players; it is
        // also marked as a particle collider.
        val f = new FixtureData(
            Box2DUtils.createFixtureDef(
                shape = Box2DUtils.createBoxShape(data.size.toMutable),
                density = 0.1f,
                friction = 0.1f,
                isSensor = false,
                cc = Set(CollisionCategory.Ground),
                cm = Set(CollisionCategory.Ground, CollisionCategory.Hook) ++ CollisionCategory.Players
            ),
            e.ID.value,
            0,
            particleCollider = true
        )
        fd += f

        // Box2D reads angular velocity in radians per second, so 3.5 is a little over half a turn
        // per second, and the spin keeps going without any per-frame code.
        bd.angularVelocity = 3.5f

        // the server sends the transform, clients apply it through the transform strategy
        if (context.isServer) {
            e.addComponent(new ServerNetworkC(sendEvery = new Tick(30L)))
        } else {
            val cn = new ClientNetworkC(predict = false)
            cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])

            e.addComponent(cn)
        }

        val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = false)

        e.addComponent(transform)
            .addComponent(new HookableC(None, new Vector2R(0f, 0f), minRopeLength = 0f))
            .addComponent(new SizeC(data.size))
            .addComponent(new BorderExtenderC(Array(data.position)))
            .addComponent(new Convertible2DataC[RotatingBlockCreationData](convert))
            .addComponent(new RotatingBlockC())
            .addComponent(new SnapshotC())

        List(e)
    }
}
