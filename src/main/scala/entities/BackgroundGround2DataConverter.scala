/*
 * Converts a background-ground entity into its creation data and back. The entity-to-data
 * direction reads the position from TransformC and the index and zOffset from BackgroundGroundC.
 * The data-to-entity direction rebuilds the entity under the same ID and attaches convert through
 * Convertible2DataC. The angle is never stored, so a round trip always produces a new random
 * rotation.
 */
package entities

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef
import components.{BackgroundGroundC, Convertible2DataC, SimulationImmutableC, TransformC}
import ecs.Entity
import zenrelia.math.Vector2R

/**
  * Used to convert BackgroundGround-Entities to its CreationData and reverse.
  */
object BackgroundGround2DataConverter extends Entity2DataConverter{
  /**
    * Create a BackgroundGroundCreationData from an BackgroundGround-Entity.
    */
  def convert(entity: Entity): BackgroundGroundCreationData = {
    val position = entity.comp[TransformC].position
    val zOffset = entity.comp[BackgroundGroundC].zOffset
    val index = entity.comp[BackgroundGroundC].index
    BackgroundGroundCreationData(index, new Vector2R(position), zOffset, entity.ID)
  }

  /**
    * Create a BackgroundGround-Entity from an BackgroundGroundCreationData.
    *
    * @return List of size 1:
    *         0. index BackgroundGround-Entity
    */
  def convert(data: BackgroundGroundCreationData): List[Entity] = {
    // Reusing data.entityID keeps the entity's ID unchanged across a round trip.
    val ground = Entity(data.entityID)

    val bd = new BodyDef
    bd.position.set(data.position.toMutable)
    val transform = new TransformC(bd,Nil,hasAngle = false,hasVelocity = false)
    // The angle is drawn from 0 to 2π on every rebuild, so the same data yields a different
    // rotation each time.
    transform.setAngle(MathUtils.random(0,MathUtils.PI2))

    ground.addComponent(transform)
      .addComponent(new Convertible2DataC(convert))
      .addComponent(new BackgroundGroundC(data.index,data.zOffset))
      .addComponent(new SimulationImmutableC)
    List(ground)
  }
}
