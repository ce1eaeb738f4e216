package entities

import ecs.EntityID

/**
  * Class used for the automatic creation of ground entities.
  */
case class GroundCreationData(
    vertices: Array[Float],
    triangles: List[Float],
    outerTriangles: List[Float],
    cutTriangles: List[Float],
    hookable: List[Int],
    entityID: EntityID,
    cuts: List[GroundCut]) extends EntityCreationData {
  // no-args constructor
  private def this() = this(null, null, null, null, null, EntityID(-1), Nil)
}
