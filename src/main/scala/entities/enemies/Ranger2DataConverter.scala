/*
 * Converts a ranger enemy between its ECS entity and RangerCreationData, in both directions.
 * Building from data makes a kinematic base entity with two sensor fixtures and eleven bullet
 * entities for its projectile shooter. Standalone rangers also get a weak-point entity. Every
 * extra entity comes from the EntityCreator, with an ID derived from the ranger's own ID. Reading
 * back keeps only position, angle and ID.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.RangerC
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import entities.{EnemyBulletCreationData, Entity2DataConverter, EntityCreator, RangerCreationData, WeakPointCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.valnovio.RangerS
import systems.dorririx.{HeroSensor, ProjectileShooter}

object Ranger2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): RangerCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    // Standalone is always true here, so a ranger read back this way rebuilds with weak point,
    // conversion hook and camera following.
    RangerCreationData(position, angle, standalone = true, entity.ID)
  }

  def convert(data: RangerCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val base: Entity = Entity(data.entityID)

    // Box2D kinematic bodies ignore forces and gravity; rotation stays free and the saved angle is
    // set just below.
    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable,
      BodyType.KinematicBody,
      fixedRotation = false,
      linearDampening = 1f,
      gravityScale = 1f
    )
    bd.angle = data.angle

    val radius = 0.3f
    // Fixture index 0 is a small sensor circle at the body's centre, so it reports player contacts
    // but blocks nothing.
    val fdBase = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(radius, new Vector2(0f, 0f)),
        density = 1f,
        friction = 1f,
        isSensor = true,
        cc = Set(CollisionCategory.Elements),
        cm = CollisionCategory.Players
      ),
      base.ID.value,
      0,
      particleCollider = false
    )

    // Fixture index 1 is the one the HeroSensor's FixtureRef points at; its radius is the same
    // RangerS.SensorRadius that caps the LOSC range.
    val fHeroSensor = new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(RangerS.SensorRadius),
        density = 0f,
        friction = 0f,
        isSensor = true,
        cc = Set(CollisionCategory.Elements),
        cm = CollisionCategory.Players
      ),
      base.ID.value,
      1,
      particleCollider = false
    )

    // The weak point takes the ID after the ranger, the bullets the ones after that
    val weakPoint =
      // Non-standalone rangers leave ID + 1 unused, because bullet IDs start at + 2 either way.
      if (data.standalone)
        Some(
          ec
            .createEntities(
              WeakPointCreationData(
                position = data.position,
                isBlocker = false,
                addsToCombo = true,
                dtConfig = components.DashTargetC.One,
                multiplicity = 1,
                visualScale = 1f,
                entityID = new EntityID(data.entityID.value + 1)
              )
            )
            .head
        )
      else None

    // For a ranger with ID 100, the weak point is 101 and the bullets are 102 through 112, so all
    // these IDs must be free.
    val bullets = (0 until 11).toList.map(i =>
      ec
        .createEntities(
          EnemyBulletCreationData(
            position = data.position,
            entityID = new EntityID(data.entityID.value + 2 + i)
          )
        )
        .head
    )
    val bulletRefs = bullets.map(b => new ROEntityRef(b.ID))

    val transform = new TransformC(bd, List(fdBase, fHeroSensor), hasAngle = true, hasVelocity = true)
    base
      .addComponent(transform)
      .addComponent(
        new RangerC(
          sensor = new HeroSensor(new FixtureRef(fHeroSensor), 2),
          weakPoint = weakPoint.map(wp => new ROEntityRef(wp.ID))
        )
      )
      .addComponent(new ParticleC())
      .addComponent(
        new InterpolationTransformC(transform)
      )
      .addComponent(
        new VisualAABBC(
          data.position.toMutable,
          3f,
          Some(transform)
        )
      )
      .addComponent(new SnapshotC())
      .addComponent(
        new ProjectileShooterC(new ProjectileShooter(projectiles = bulletRefs, reloadTimes = Seq(new Tick(6)), aimFixTime = new Tick(0)))
      )
      .addComponent(
        new LOSC(maxRadius = RangerS.SensorRadius, fov = 1.1415927f, active = true)
      )
      .addComponent(new EnemyC(alive = true, data.standalone, IdleEnemyIndicatorSetting))
    if (data.standalone) {
      base
        .addComponent(
          new Convertible2DataC((entity: Entity) =>
            Ranger2DataConverter.convert(entity))
        )
        .addComponent(
          new CameraFollowingC(hard = false, 2f, new Vector2(), active = true, greedy = false, sensitiveToVelocity = false)
        )
    }

    // The ranger comes first, then the bullets in ID order, then the weak point if one was made.
    List(base) ++ bullets ++ weakPoint
  }
}
