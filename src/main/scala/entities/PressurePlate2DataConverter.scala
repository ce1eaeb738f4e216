/*
 * Converts pressure plates between their saved creation data and a live entity, in both
 * directions. Turning an entity into data keeps only its position, angle and ID; the plate's shape
 * is fixed in the code, so rebuilding from that data always yields the same static sensor body.
 * The rebuilt entity carries a converter component pointing back at the entity-to-data method,
 * which is what lets it be saved again.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.PressurePlateC
import components.rendering.VisualAABBC
import ecs.Entity
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

object PressurePlate2DataConverter extends Entity2DataConverter {
    def convert(entity: Entity): PressurePlateCreationData = {
        val transform = entity.comp[TransformC]

        val position: Vector2R = new Vector2R(transform.position)
        val angle = transform.angle

        PressurePlateCreationData(position, angle, entity.ID)
    }

    def convert(data: PressurePlateCreationData): List[Entity] = {
        val base = Entity(ID = data.entityID)

        val bd = Box2DUtils.createBodyDef(data.position, BodyType.StaticBody, fixedRotation = true,
            linearDampening = 1f, gravityScale = 1f)
        bd.angle = data.angle

        // The plate's dimensions are constants and are never stored in the data, so every plate is
        // 0.1 by 2, whatever data it came from.
        val (width, height) = (0.1f, 2f)
        val size = new Vector2(width, height)

        // As a sensor it reports overlaps without pushing anything, and its mask lets both other
        // elements and players set it off.
        val fd = new FixtureData(
            Box2DUtils.createFixtureDef(
                shape = Box2DUtils.createBoxShape(size),
                density = 1f,
                friction = 1f,
                isSensor = true,
                cc = Set(CollisionCategory.Elements),
                cm = Set(CollisionCategory.Elements) ++ CollisionCategory.Players
            ),
            base.ID.value,
            0,
            particleCollider = false
        )::Nil

        val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = false)

        base.addComponent(transform)
            .addComponent(new ParticleC())
            .addComponent(new Convertible2DataC[PressurePlateCreationData](convert))
            .addComponent(new TriggerC())
            .addComponent(new PressurePlateC())
            .addComponent(new VisualAABBC(data.position.toMutable, size = 3f, updateTransform = None))
            .addComponent(new SimulationImmutableC())
            .addComponent(new SnapshotC())

        List(base)
    }
}
