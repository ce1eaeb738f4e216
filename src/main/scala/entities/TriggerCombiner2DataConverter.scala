/*
 * Converts a trigger combiner between its stored creation data (a position and an entity ID) and
 * the live entities it needs. Rebuilding from data gives four entities: a base holding
 * TriggerCombinerC, two triggerable inputs below it and one trigger output above it. The child IDs
 * are derived by adding 1, 2 and 3 to the base ID, so those IDs must not be used by other
 * entities. Only the base carries Convertible2DataC, so saving records the base alone and the
 * children are recreated on load.
 */
package entities

import com.badlogic.gdx.physics.box2d.BodyDef
import components.{Convertible2DataC, SimulationImmutableC, SnapshotC, TransformC, TriggerC, TriggerCombinerC, TriggerableC}
import ecs.{Entity, EntityID}
import ecs.utils.ROEntityRef
import zenrelia.math.Vector2R
import utils.Implicits._

object TriggerCombiner2DataConverter extends Entity2DataConverter {

  /**
   * Only the base's transform position and ID are stored; the children are not encoded because the
   * reverse conversion rebuilds them from these two values.
   */
  def convert(entity: Entity): TriggerCombinerCreationData = {
    val pos = new Vector2R(entity.comp[TransformC].position)
    TriggerCombinerCreationData(pos, entity.ID)
  }

  def convert(data: TriggerCombinerCreationData): List[Entity] = {
    val base = new Entity(data.entityID)
    val bd = new BodyDef
    bd.position.set(data.position)
    val transform = new TransformC(bd, Nil, false, false)
    base.addComponent(new Convertible2DataC[TriggerCombinerCreationData](convert))
      .addComponent(transform)
      .addComponent(new SimulationImmutableC)
      .addComponent(new SnapshotC)

    // The inputs sit half a unit left and right of the base and one unit below it. For example, a
    // base at (3, 4) with ID 10 gives inputs at (2.5, 3) with ID 11 and (3.5, 3) with ID 12, and
    // an output at (3, 5) with ID 13.
    val input1 = createInput(new Vector2R(data.position.x - 0.5f, data.position.y - 1), EntityID(data.entityID.value + 1))
    val input2 = createInput(new Vector2R(data.position.x + 0.5f, data.position.y - 1), EntityID(data.entityID.value + 2))
    val output = createOutput(new Vector2R(data.position.x, data.position.y + 1), EntityID(data.entityID.value + 3))

    // The combiner refers to its children only by ID through read-only references, and the base is
    // returned first in the list.
    base.addComponent(new TriggerCombinerC(new ROEntityRef(input1.ID), new ROEntityRef(input2.ID), new ROEntityRef(output.ID)))
    base :: input1 :: input2 :: output :: Nil
  }

  private def createInput(pos: Vector2R, entityID: EntityID): Entity = {
    val i = new Entity(entityID)
    val bd = new BodyDef
    bd.position.set(pos)
    val transform = new TransformC(bd, Nil, false, false)
    i.addComponent(transform)
      .addComponent(new TriggerableC)
      .addComponent(new SimulationImmutableC)
      .addComponent(new SnapshotC)
  }

  private def createOutput(pos: Vector2R, entityID: EntityID): Entity = {
    val o = new Entity(entityID)
    val bd = new BodyDef
    bd.position.set(pos)
    val transform = new TransformC(bd, Nil, false, false)
    o.addComponent(transform)
      .addComponent(new TriggerC)
      .addComponent(new SimulationImmutableC)
      .addComponent(new SnapshotC)
  }
}
