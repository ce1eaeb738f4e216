/*
 * Carries the settings needed to create one weak point entity, whose ID defaults to a fresh
 * network ID when the caller gives none.
 */
package entities

import components.DashTargetC.DashTargetConfiguration
import ecs.EntityID
import zenrelia.math.Vector2R

/**
 * The default entityID is evaluated on each construction, so every instance built without an
 * explicit ID triggers its own createNetworkID call.
 */
case class WeakPointCreationData(
                            position: Vector2R,
                           isBlocker : Boolean,
                           addsToCombo: Boolean,
                            dtConfig: DashTargetConfiguration,
                            multiplicity: Int,
                            visualScale: Float,
                            entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {

    // Empty constructor with an invalid entity ID
    private def this() {
      // Instances built this way have a null position and a null dtConfig.
      this(null,false,false,null,0, 0,  EntityID(-1))
    }
}
