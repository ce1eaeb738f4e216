package entities

import zenrelia.math.Vector3R

/**
  * Helper class for creating ground
  * contains one triangle of the ground mesh
  *
  * @param v1 position of first vertex
  * @param v2 position of second vertex
  * @param v3 position of third vertex
  * @param dist distance (in game units) from vertex to closest poylgon border
  * @param ao1Factor precalculated ambient occlusion factor for vertex 1
  * @param ao2Factor precalculated ambient occlusion factor for vertex 2
  * @param ao3Factor precalculated ambient occlusion factor for vertex 3
  */
class GroundTriangle(val v1: Vector3R, val v2: Vector3R, val v3: Vector3R, val dist: Float, var ao1Factor: Float = 0,
					 var ao2Factor: Float = 0, var ao3Factor: Float = 0){
	/**
	 * Leaves every vertex null and dist zero; callable only from inside this class or through
	 * reflection.
	 */
	private def this() = this(null, null, null, 0f)
}
