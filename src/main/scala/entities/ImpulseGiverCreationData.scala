package entities

import com.badlogic.gdx.math.Vector2
import ecs.EntityID

/**
 * Pass entityID explicitly to reuse an existing ID instead of generating one.
 */
case class ImpulseGiverCreationData(position: Vector2, force: Float, dir: Float, width: Float, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  // Empty instance with an unset entity ID
  private def this() = this(null, 0.0f, 0.0f, 0.0f, EntityID(-1L))
}
