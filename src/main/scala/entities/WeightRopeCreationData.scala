/*
 * Creation data for a weight rope, which carries only an entity ID.
 */
package entities

import ecs.EntityID

case class WeightRopeCreationData(
                                   entityID: EntityID = EntityCreator.createNetworkID()
                                 ) extends EntityCreationData {

  /**
   * The no-argument constructor uses ID -1.
   */
  private def this() = this(new EntityID(-1L))
}
