package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef
import components.ImpulseReceiverC
import components.InterpolationTransformC
import components.ParticleC
import components.ProjectileShooterC
import components.SnapshotC
import components.TransformC
import components.Convertible2DataC
import components.FixtureData
import components.identity.HellerC
import components.rendering.VisualAABBC
import ecs.Entity
import ecs.EntityID
import ecs.utils.ROEntityRef
import ecs.utils.Tick
import zenrelia.math.Vector2R
import entities.EnemyBallCreationData
import entities.Entity2DataConverter
import entities.EntityCreator
import entities.HellerCreationData
import physics.Box2DUtils
import physics.CollisionCategory
import systems.FixtureRef
import systems.dorririx.HeroSensor
import systems.dorririx.ProjectileShooter
import scala.collection.mutable

/**
  * @inheritdoc
  */
object Heller2DataConverter extends Entity2DataConverter {
  /**
    * As for every `Entity2DataConverter` this method converts a `Heller` `Entity` to its
    * creation data.
    *
    * @param entity The `Entity` that shall be converted
    * @return The `CreationData` produced by the `entity`
    */
  def convert(entity : Entity) : HellerCreationData = {
    // The position is copied into a new Vector2, so later movement of the body does not change the
    // creation data built from it.
    val position = new Vector2(entity.comp[TransformC].position)
    HellerCreationData(new Vector2R(position), entity.ID)
  }

  /**
    * As for every `Entity2DataConverter` this method converts `Heller`'s creation
    * data to an actual `Entity` and adds the necessary `Component`s the `Entity` constructor
    * doesn't take care of.
    *
    * @param data The `CreationData` that shall be converted
    * @return List of the `Heller` `Entity` followed by the bullet `Entity`s it shoots,
    *         all created using the `data`
    */
  def convert(data : HellerCreationData, context : EntityCreator.Context, ec : EntityCreator) : List[Entity] = {
    val e = Entity(data.entityID)
    // The body is kinematic with zero gravity scale, so gravity and collisions never move it; only
    // code that sets its motion does.
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyDef.BodyType.KinematicBody, fixedRotation = true,
      linearDampening = 1.0f, gravityScale = 0.0f)

    val blowRadius = 32
    var fd = new mutable.MutableList[FixtureData]()
    // This sensor sits in the Enemy category, only reports contacts with players, and the
    // HeroSensor below watches it.
    val blowSensor = new FixtureData(Box2DUtils.createFixtureDef(Box2DUtils.createCircleShape(blowRadius), 0, 0, isSensor = true, Set(CollisionCategory.Enemy), CollisionCategory.Players), e.ID, 0, particleCollider = false)
    fd += blowSensor

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)
    // bullet IDs follow the Heller's own ID with an offset of 2
    val bullets = (0 until 15).toList.map(i => ec.createEntities(EnemyBallCreationData(data.position, EntityID(data.entityID.value + 2 + i))).head)
    // With Heller ID 100 the fifteen bullets take IDs 102 to 116, so those IDs must not be used by
    // other entities; .head keeps only the first entity each creation returns.
    val bulletRefs = bullets.map(b => new ROEntityRef(b.ID))

    e.addComponent(transform)
      .addComponent(new Convertible2DataC[HellerCreationData](Heller2DataConverter.convert))
      .addComponent(new VisualAABBC(new Vector2(data.position.toMutable), 3f, Some(transform)))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new HellerC(new HeroSensor(new FixtureRef(blowSensor), 10)))
      .addComponent(new ProjectileShooterC(new ProjectileShooter(bulletRefs,
      Seq(new Tick(90), new Tick(0), new Tick(0), new Tick(0), new Tick(0)), new Tick(0), 5)))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))

    // Particles exist only where rendering happens, so the server never gets a ParticleC.
    if (context.isClient || context.isMapeditor) {
      e.addComponent(new ParticleC())
    }

    // The Heller comes first, followed by its bullets in ID order.
    List(e) ++ bullets
  }
}
