/*
 * Holds the position, angle and team color used to create a hero plate entity.
 */
package entities

import ecs.EntityID
import entities.EntityCreator.createNetworkID
import zenrelia.math.Vector2R
import team.ColorID

/**
 * Without an entityID argument, createNetworkID() runs once for each instance built.
 */
case class HeroPlateCreationData(position : Vector2R, angle : Float,
                                 color : ColorID,
                                 entityID: EntityID = createNetworkID()) extends EntityCreationData {

  // Empty instance filled with placeholder values
  private def this() = this(null, -1.0F, new ColorID(-1), EntityID(-1L))
}
