/*
 * Converts tentacle enemies both ways between live entities and TentacleCreationData. The
 * data-to-entity path builds a kinematic tentacle with one circular sensor fixture, asks the
 * EntityCreator for one weak point and eight enemy bullets, and links them to the tentacle through
 * TentacleC and ProjectileShooterC. The entity-to-data path reads back the transform, the
 * TentacleC flags and the parent from MovableChildC. Only tentacles built with a parent have
 * MovableChildC, and only those get the Convertible2DataC hook that calls that path.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.TentacleC
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, EntityID}
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, EnemyBulletCreationData, EntityCreator, TentacleCreationData, WeakPointCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.dorririx.{HeroSensor, ProjectileShooter}

object Tentacle2DataConverter extends Entity2DataConverter {
  /**
   * The position is copied into a new Vector2R. The parent ID comes from MovableChildC, so this
   * fails on a tentacle built with parentID -1, which never gets that component.
   */
  def convert(entity: Entity): TentacleCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    val awake = entity.comp[TentacleC].awake
    val hidden = entity.comp[TentacleC].initiallyHidden
    val canTurn = entity.comp[TentacleC].canTurn
    val left = entity.comp[TentacleC].left
    val parentID = entity.comp[MovableChildC].parent.entityID
    TentacleCreationData(parentID, position, angle, awake, hidden, canTurn, left, entity.ID)
  }

  def convert(data: TentacleCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val base = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable,
      BodyType.KinematicBody,
      fixedRotation = true,
      1,
      1
    )
    bd.angle = data.angle

    // The single fixture is a radius-32 sensor circle in the Enemy category that collides with
    // Players. The HeroSensor added below wraps this same fixture through fd.head.
    val fd = List(new FixtureData(
      Box2DUtils.createFixtureDef(
        shape = Box2DUtils.createCircleShape(32, new Vector2()),
        density = 1f,
        friction = 1f,
        isSensor = true,
        Set(CollisionCategory.Enemy),
        CollisionCategory.Players ++ Set()
      ),
      base.ID,
      1,
      particleCollider = false
    ))

    // the weak point and the bullets take the entity IDs following the tentacle's own
    val weakPoint = ec.createEntities(WeakPointCreationData(
      data.position,
      isBlocker = false,
      addsToCombo = true,
      dtConfig = DashTargetC.Two,
      multiplicity = 1,
      visualScale = 1,
      EntityID(data.entityID.value + 3L)
    ))(0)

    // With a tentacle ID of 100, the weak point is 103 and the bullets are 104 through 111. Only
    // the first entity from each createEntities call is kept.
    val bullets = ( 0 until 8).toList.map { i =>
      ec.createEntities(EnemyBulletCreationData(
        data.position,
        EntityID(data.entityID.value + 4L + i.toLong)
      )
    ).head}

    val bulletRefs = bullets.map(b => new ROEntityRef(b.ID))

    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = true)
    base
      .addComponent(transform)
      .addComponent(new ParticleC())
      .addComponent(new TentacleC(
        weakPoint = new ROEntityRef(weakPoint.ID),
        new HeroSensor(new FixtureRef(fd.head), 5),
        data.left,
        data.awake,
        data.initiallyHidden,
        data.canTurn
      ))
      .addComponent(new EnemyC(
        alive = true,
        data.parentID.value != -1,
        IdleEnemyIndicatorSetting
      ))
      .addComponent(new VisualAABBC(data.position.toMutable, 20, Some(transform)))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new ProjectileShooterC(new ProjectileShooter(
        projectiles = bulletRefs,
        reloadTimes = Seq(new Tick(0)),
        aimFixTime = new Tick(0)
      )))

    // A parentID of -1 means the tentacle has no parent. It then gets no round-trip converter, no
    // parent link and no camera following, and the second EnemyC argument above is false.
    if (data.parentID.value != -1) {
      base
        .addComponent(new Convertible2DataC[TentacleCreationData](convert))
        .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
        .addComponent(new CameraFollowingC(
          hard = false,
          2,
          new Vector2(),
          active = true,
          greedy = false,
          sensitiveToVelocity = false
        ))
    }

    // The tentacle comes first, then its weak point, then the bullets in ID order.
    List(base, weakPoint) ++ bullets
  }
}
