package components

import ecs.Component
import zenrelia.draw.TrailTriangulation

/** Allows an entity to draw a trail behind it as it moves.
 *  Current restrictions: Only the movement of one assigned TransformC is considered, and the draw z is fixed.
 */
class TrailC(
	val numColors: Int,
	/** The minimum distance to consider a movement event. Useful to reduce computational overhead or if artifacts occur. @todo are there other algorithms that might improve upon that? */
	val resetThreshold: Float,
	val z: Float) extends Component {
	/**
	 * Starts as null through the _ default; it must be set before use.
	 */
	var trailTriangulator: TrailTriangulation = _
}
