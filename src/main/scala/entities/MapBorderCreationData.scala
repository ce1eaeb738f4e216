/*
 * Holds a map border's position, left flag and entity ID; omitting the ID calls createNetworkID
 * once per instance.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

case class MapBorderCreationData(
  position: Vector2R,
  left: Boolean,
  entityID: EntityID = EntityCreator.createNetworkID()
) extends EntityCreationData {
  private def this() = {
    this(null, false, EntityID(-1))
  }
}
