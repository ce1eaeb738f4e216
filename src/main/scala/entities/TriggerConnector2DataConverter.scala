/*
 * Converts a trigger connector between its entity and creation data holding the source and target
 * entity IDs. Rebuilding yields one entity with no transform, which links the two endpoints
 * through read-only references.
 */
package entities

import components.{Convertible2DataC, SimulationImmutableC, SnapshotC, TriggerConnectorC}
import ecs.Entity
import ecs.utils.ROEntityRef

object TriggerConnector2DataConverter extends Entity2DataConverter {

  /**
   * The endpoints are saved as bare IDs, so the referenced entities must exist under those IDs
   * when the data is converted back.
   */
  def convert(entity: Entity): TriggerConnectorCreationData = {
    val from  = entity.comp[TriggerConnectorC].from
    val to = entity.comp[TriggerConnectorC].to
    TriggerConnectorCreationData(from.getEntityID, to.getEntityID, entity.ID)
  }

  def convert(data: TriggerConnectorCreationData): List[Entity] = {
   val e = new Entity(data.entityID)
    e.addComponent(new Convertible2DataC[TriggerConnectorCreationData](convert))
      .addComponent(new TriggerConnectorC(new ROEntityRef(data.from), new ROEntityRef(data.to)))
      .addComponent(new SimulationImmutableC)
      .addComponent(new SnapshotC)
    e :: Nil
  }
}
