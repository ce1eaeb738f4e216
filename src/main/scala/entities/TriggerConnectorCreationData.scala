/*
 * Creation data for a connector between two entities, given by their from and to IDs, plus its own
 * ID.
 */
package entities

import ecs.EntityID

case class TriggerConnectorCreationData(from: EntityID,
                                        to: EntityID,
                                        entityID: EntityID = EntityCreator.createNetworkID())
  extends EntityCreationData {

  /**
   * The no-argument constructor sets all three IDs to -1.
   */
  private def this() = this(new EntityID(-1L), new EntityID(-1L), new EntityID(-1L))
}
