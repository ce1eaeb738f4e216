/*
 * Converts a stomper entity to and from its StomperCreationData in the same way as the spooler.
 * The rebuild makes a kinematic body with no fixtures and six ground wave entities, each also
 * given the stomper's parent ID. It returns the stomper first, followed by its waves.
 */
package entities.enemies

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.StomperC
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Entity, _}
import entities.EntityCreator.Context
import entities._
import zenrelia.math.Vector2R
import physics.Box2DUtils
import systems.dorririx.ProjectileShooter

object Stomper2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): StomperCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    // As with the spooler, PI/2 is subtracted here and added back when the body is rebuilt.
    val angle = transform.angle - MathUtils.PI / 2f
    val parentID = entity.comp[MovableChildC].parent.entityID
    StomperCreationData(parentID, position, angle, entity.ID)
  }

  def convert(data: StomperCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val base = new Entity(data.entityID)
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody,
      fixedRotation = false, 1f, 1f)
    bd.angle = data.angle + MathUtils.PI / 2f

    // waves take the entity IDs directly following the stomper's own ID
    val waves = (0 until 6).toList.map { i => ec.createEntities(
      GroundWaveCreationData(data.position, data.parentID, EntityID(data.entityID.value + 1 + i))).head
    }
    val waveRefs = waves map (b => new ROEntityRef(b.ID))

    val transform = new TransformC(bd, Nil, hasAngle = true, hasVelocity = true)
    base.addComponent(transform)
      .addComponent(new StomperC())
      .addComponent(new ParticleC())
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new VisualAABBC( data.position.toMutable, 5f, None))
      .addComponent(new SnapshotC())
      .addComponent(new ProjectileShooterC(new ProjectileShooter(waveRefs, Seq(new Tick(60)), new Tick(0), num = 2)))

    // A parent ID of -1 means no parent, so there is no MovableChildC or Convertible2DataC, and
    // convert(entity) would find no parent to read.
    if (data.parentID.value != -1) {
      base.addComponent(new Convertible2DataC[StomperCreationData](convert))
        .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
    }

    List(base) ++ waves
  }
}
