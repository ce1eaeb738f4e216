/*
 * Builds one enemy ball projectile entity from EnemyBallCreationData. The result is a dynamic,
 * rotation-locked body with no damping or gravity and a single small circle fixture, flagged as
 * inactive at creation. Only the data-to-entity direction exists here, and no Convertible2DataC is
 * attached. Clients and the map editor get a trail, and only clients get particles.
 */
package entities.enemies

import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity.EnemyBallC
import ecs.Entity
import ecs.utils.Tick
import entities.EntityCreator.Context
import entities._
import physics.{Box2DUtils, CollisionCategory}
import systems.BodyUserData

object EnemyBall2DataConverter extends Entity2DataConverter {
  def convert(data: EnemyBallCreationData, context: Context): List[Entity] =  {
    val bullet = new Entity(data.entityID)
    val bd = Box2DUtils.createBodyDef(position = data.position.toMutable,
      BodyDef.BodyType.DynamicBody, fixedRotation = true,
      linearDampening = 0, gravityScale = 0
    )
    // Box2D bullet mode turns on continuous collision detection, so a fast body does not tunnel
    // through thin fixtures.
    bd.bullet = true

    // The 0.9 radius circle masks Enemy, Ground and all Players categories, and its
    // disableCollision callback returns true for every pair.
    val baseFixture = new components.FixtureData(
      Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(0.9f), 0.01f, 0f, isSensor = false,
        cc = Set(CollisionCategory.Enemy),
        cm = Set(CollisionCategory.Enemy, CollisionCategory.Ground) ++ CollisionCategory.Players
      ),
      bullet.ID.value, 0, false,
      disableCollision = ((fa:BodyUserData, fb: BodyUserData) => true))

    val fd = baseFixture :: Nil
    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = true)

    bullet.addComponent(transform)
      .addComponent(new EnemyProjectileC(new Tick(0), 2))
      .addComponent(new EnemyBallC())
      .addComponent(new ActiveC(active = false))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor)
      bullet.addComponent(new TrailC(10, 10, 1))

    if (context.isClient)
      bullet.addComponent(new ParticleC())

    List(bullet)
  }
}
