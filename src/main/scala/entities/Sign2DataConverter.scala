/*
 * Converts signs between creation data and a live entity. The data keeps only position, text and
 * ID. Rebuilding gives a static circular sensor that only players can touch, plus a sign component
 * holding the text and a hero sensor tied to that same fixture. The sign also extends the level
 * border at its position and is drawn through a fixed-size visual box.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.identity.SignC
import components.rendering.VisualAABBC
import components.{TransformC, _}
import ecs.Entity
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.dorririx.HeroSensor

import scala.collection.mutable

object Sign2DataConverter extends Entity2DataConverter {
    def convert(entity: Entity): SignCreationData = {
        val position: Vector2R = new Vector2R(entity.comp[TransformC].position)
        val text = entity.comp[SignC].text

        SignCreationData(position, text, entity.ID)
    }

    def convert(data: SignCreationData): List[Entity] = {
        val e = Entity(ID = data.entityID)

        val bd =
            Box2DUtils.createBodyDef(data.position, BodyType.StaticBody, fixedRotation = true, linearDampening = 1f, gravityScale = 1f)

        val fd = mutable.MutableList[FixtureData]()

        // This fixture instance goes into the transform's list and is also wrapped in the
        // FixtureRef given to HeroSensor, so the sensor watches the very fixture the body gets.
        val f = new FixtureData(
            Box2DUtils.createFixtureDef(
                shape = Box2DUtils.createCircleShape(15f),
                density = 1f,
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

        val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

        e.addComponent(transform)
            .addComponent(new SignC(data.text, new HeroSensor(new FixtureRef(f), 10)))
            .addComponent(new BorderExtenderC(Array(data.position)))
            .addComponent(new Convertible2DataC[SignCreationData](convert))
            .addComponent(new VisualAABBC(data.position.toMutable,
                size = 30f, updateTransform = None))
            .addComponent(new SimulationImmutableC())

        List(e)
    }
}
