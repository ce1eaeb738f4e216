/*
 * Converts wave spawn points both ways between entities and WaveSpawnCreationData, carrying only a
 * position and an index. Building one creates a static body with an empty fixture list, so it has
 * nothing to collide with. The entity registers its own convert as the round-trip hook.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.WaveSpawnC
import ecs.Entity
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, EntityCreator, WaveSpawnCreationData}
import zenrelia.math.Vector2R
import physics.Box2DUtils

import scala.collection.mutable

object WaveSpawn2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): WaveSpawnCreationData = {
    // The transform position is copied into a new Vector2 and then wrapped in a Vector2R, so the
    // data gets its own vector object.
    val position = new Vector2(entity.comp[TransformC].position)
    val index = entity.comp[WaveSpawnC].index
    WaveSpawnCreationData(new Vector2R(position), index, entity.ID)
  }

  def convert(data: WaveSpawnCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(
      data.position.toMutable,
      BodyType.StaticBody,
      fixedRotation = true,
      1,
      0
    )

    val fd = mutable.MutableList[FixtureData]()

    val transform = new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = false)

    e.addComponent(transform)
      .addComponent(new Convertible2DataC[WaveSpawnCreationData](convert))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new WaveSpawnC(data.index))
      .addComponent(new SnapshotC())
      .addComponent(new InterpolationTransformC(transform))

    List(e)
  }
}
