/*
 * Builds one enemy bullet entity from EnemyBulletCreationData. The body is a small dynamic Box2D
 * circle with no damping or gravity, and it carries projectile, identity, snapshot and
 * interpolation components. The Context flags decide the rest: a trail on client or map editor,
 * server networking on the server, client networking with three strategies in any other context,
 * and particles only on the client. The result is always a one-element list.
 */
package entities.enemies

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.EnemyBulletC
import components.networking._
import ecs.Entity
import ecs.utils.Tick
import entities.EntityCreator.Context
import entities.{EnemyBulletCreationData, Entity2DataConverter}
import physics.{Box2DUtils, CollisionCategory}
import systems.BodyUserData

 object EnemyBullet2DataConverter extends Entity2DataConverter{

  def convert(data: EnemyBulletCreationData, context: Context): List[Entity] = {
    val bullet = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.DynamicBody, fixedRotation = true, linearDampening = 0, gravityScale = 0f)
    // Box2D's bullet flag turns on continuous collision detection, so a fast body cannot pass
    // through thin ground or players between steps.
    bd.bullet = true
    // Fixture index 0 is a 0.2 radius circle in the Enemy category, masked against enemies, ground
    // and every player category; its disableCollision callback returns true for every pair.
    val baseFixture = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(0.2f),
      0.01f, 0, isSensor = false, Set(CollisionCategory.Enemy),
      Set(CollisionCategory.Enemy, CollisionCategory.Ground) ++ CollisionCategory.Players),
      bullet.ID.value, 0, particleCollider = false, disableCollision = (fa: BodyUserData, fb: BodyUserData) => true)


    val fd = List(baseFixture)

    val transform =  new TransformC(bd, fd, hasAngle = true, hasVelocity = true)
    bullet.addComponent(transform)
      .addComponent(new EnemyProjectileC(new Tick(0), 1.0f))
      .addComponent(new EnemyBulletC())
      .addComponent(new ActiveC(false))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor)
      bullet.addComponent(new TrailC(10, 10, 0.0f))

    // Network
    if (context.isServer)
      bullet.addComponent(new ServerNetworkC(sendEvery = new Tick(3)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy, classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyBulletStrategy, classOf[NetworkEnemyBulletData])
      cn.addStrategy(new ClientNetworkActiveStrategy, classOf[NetworkActiveData])

      bullet.addComponent(cn)
    }

    if (context.isClient)
      bullet.addComponent(new ParticleC())

    List(bullet)

  }
}
