/*
 * Message types that carry an entity to add or an ID to remove.
 */
package systems.telbelia

import ecs.{Entity, EntityID}
import ecs.messaging.Message

object EntityAddRemoveS{
  class AddEntityM(val e:Entity) extends Message
  class RemoveEntityM(val ID:EntityID) extends Message
}
