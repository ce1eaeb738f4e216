package entities

import ecs.EntityID
import zenrelia.math.Vector2R

/**
  * Class used for the automatic creation of entities.
  */
case class ConcreteCreationData(
    vertices: Array[Vector2R],
    entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  // no-args constructor
  private def this() = this(null, EntityID(-1))
}
