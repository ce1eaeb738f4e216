/*
 * Converts between a live spooler entity and its SpoolerCreationData snapshot, in both directions.
 * The snapshot keeps the position, the angle less a quarter turn, the parent ID and the entity ID.
 * The rebuild adds the quarter turn back onto a kinematic body with two sensor fixtures. It then
 * creates eleven bullet entities through the EntityCreator and returns the spooler first, followed
 * by its bullets.
 */
package entities.enemies

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.SpoolerC
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, _}
import entities.EntityCreator.Context
import entities._
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}
import systems.FixtureRef
import systems.valnovio.SpoolerS
import systems.dorririx.{HeroSensor, ProjectileShooter}

object Spooler2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): SpoolerCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    // The stored angle is the body angle minus PI/2, and the rebuild adds PI/2 back, so a body at
    // PI/2 is saved as 0 and restored at PI/2.
    val angle = transform.angle - MathUtils.PI / 2f
    // This needs a MovableChildC, which the rebuild attaches only when the parent ID is not -1.
    val parentID = entity.comp[MovableChildC].parent.entityID
    SpoolerCreationData(parentID, position, angle, entity.ID)
  }

  def convert(data: SpoolerCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val base = new Entity(data.entityID)
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody,
      fixedRotation = false, 1f, 1f)
    bd.angle = data.angle + MathUtils.PI / 2f

    val radius = 0.3f
    // Indices 0 and 1 tell the small base circle apart from the hero sensor on the same entity.
    // Both fixtures are sensors in the Elements category, masked to Players.
    val fdBase = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(radius, new Vector2(0,0)), 1f, 1f, isSensor = true,
      cc = Set(CollisionCategory.Elements), cm = CollisionCategory.Players), base.ID.value, 0, particleCollider = false)
    val fHeroSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(SpoolerS.SensorRadius), 0, 0, isSensor = true,
      cc = Set(CollisionCategory.Elements), cm = CollisionCategory.Players), base.ID.value, 1, particleCollider = false)

    // bullets take the entity IDs directly following the spooler's own ID
    val bullets = (0 until 11).toList.map { i =>
      // Only the first created entity is kept. With spooler ID 100 the bullets get 101 to 111, so
      // those IDs must be unused.
      ec.createEntities(EnemyBulletCreationData(data.position, EntityID(data.entityID.value + 1 + i))).head
    }
    val bulletRefs = bullets map (b => new ROEntityRef(b.ID))

    val transform = new TransformC(bd, List(fdBase,fHeroSensor), hasAngle = true, hasVelocity = true)
    base.addComponent(transform)
      .addComponent(new SpoolerC(new HeroSensor(new FixtureRef(fHeroSensor), 10) ))
      .addComponent(new ParticleC())
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new VisualAABBC( data.position.toMutable, SpoolerS.SensorRadius * 2, None))
      .addComponent(new SnapshotC())
      .addComponent(new ProjectileShooterC(new ProjectileShooter(bulletRefs, Seq(new Tick(6)), new Tick(0))))
        .addComponent(new LOSC(SpoolerS.SensorRadius, MathUtils.PI - 1f, active = true))

    if (data.parentID.value != -1) {
      // Only parented spoolers receive these two components, which convert(entity) relies on to
      // read the parent ID back.
      base.addComponent(new Convertible2DataC[SpoolerCreationData](convert))
        .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
    }

    List(base) ++ bullets
  }
}
