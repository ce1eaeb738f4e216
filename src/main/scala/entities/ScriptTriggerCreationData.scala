/*
 * Creation data for a script trigger: position, size and script text.
 */
package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * An omitted entityID gets a fresh network ID.
 */
case class ScriptTriggerCreationData(position: Vector2R, size: Vector2R, script: String,
                                     entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null, null, "", EntityID(-1L))
}
