/*
 * Converts script triggers between creation data and a live entity. The data keeps the position,
 * size, script and ID, read back from the transform, size and trigger components, so an entity
 * missing any of them cannot be converted back. Rebuilding creates a static sensor box that only
 * players can set off. It starts active and holds the script in its trigger component.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.{TransformC, _}
import components.identity.ScriptTriggerC
import ecs.Entity
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.mutable

object ScriptTrigger2DataConverter extends Entity2DataConverter {
    def convert(entity: Entity): ScriptTriggerCreationData = {
        val position = new Vector2(entity.comp[TransformC].position)
        val size = entity.comp[SizeC].size
        val script = entity.comp[ScriptTriggerC].script

        ScriptTriggerCreationData(new Vector2R(position), size, script, entityID = entity.ID)
    }

    def convert(data: ScriptTriggerCreationData, context: EntityCreator.Context): List[Entity] = {
        val e = Entity(ID = data.entityID)

        val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.StaticBody, fixedRotation = true,
            linearDampening = 0f, gravityScale = 0f)

        val dim2 = 3f

        val fd = mutable.MutableList[FixtureData]()

        val f = new FixtureData(
            Box2DUtils.createFixtureDef(
                shape = Box2DUtils.createBoxShape(data.size.toMutable, new Vector2(), 0f),
                density = 0.1f,
                friction = 1f,
                isSensor = true,
                cc = Set(CollisionCategory.Elements),
                cm = CollisionCategory.Players
            ),
            e.ID.value,
            0,
            particleCollider = false
        )
        fd += f

        // Angle is switched off here and the body definition gets no angle, which matches the
        // data, since it stores none.
        val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)

        e.addComponent(transform)
            .addComponent(new Convertible2DataC[ScriptTriggerCreationData](convert))
            .addComponent(new ActiveC(active = true))
            .addComponent(new ScriptTriggerC(data.script))
            .addComponent(new SizeC(data.size))
            .addComponent(new SnapshotC())

        List(e)
    }
}
