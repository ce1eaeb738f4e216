/*
 * Creates a single ground-wave projectile entity from its creation data, linked to a ground entity
 * through `GroundWaveC`. It has a tiny dynamic circle body and starts inactive. Trail and particle
 * components are added only on the client or in the map editor.
 */
package entities.enemies

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.GroundWaveC
import components.rendering.VisualAABBC
import ecs.Entity
import ecs.utils.{ROEntityRef, Tick}
import entities.{EntityCreator, _}
import physics.{Box2DUtils, CollisionCategory}
import systems.BodyUserData

object GroundWave2DataConverter extends Entity2DataConverter {
  /**
   * Returns a one-element list. No server or client network component is added here.
   */
  def convert(data: GroundWaveCreationData, context: EntityCreator.Context): List[Entity] = {
    val bullet = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = true, 0, 0)
    bd.bullet = true
    // The circle of radius 0.4 has friction 0 and masks enemy, ground and player categories. Its
    // `disableCollision` returns true for every fixture pair.
    val baseFixture = new FixtureData(
      fixtureDef = Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createCircleShape(radius = 0.4f),
        density = 0.01f, friction = 0, isSensor = false, cc = Set(CollisionCategory.Enemy),
        cm = Set(CollisionCategory.Enemy, CollisionCategory.Ground) ++ CollisionCategory.Players
      ),
      fixtureIDWithoutIndex = bullet.ID.value, fixtureIndex = 0, particleCollider = false,
      disableCollision = (fa: BodyUserData, fb: BodyUserData) => true
    )
    val fd = List(
      baseFixture
    )

    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = true)
    bullet.addComponent(transform)
      .addComponent(new VisualAABBC(data.position.toMutable, 50f, Some(transform)))
      .addComponent(new GroundWaveC(new ROEntityRef(data.groundID), new Tick(0), 1))
      .addComponent(new ActiveC(active = false))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))

    // The trail and particle checks test the same condition; a pure server gets neither component.
    if (context.isClient || context.isMapeditor)
      bullet.addComponent(new TrailC(30, 1, -0.01f))

    if (context.isClient || context.isMapeditor)
      bullet.addComponent(new ParticleC())
    List(bullet)
  }
}
