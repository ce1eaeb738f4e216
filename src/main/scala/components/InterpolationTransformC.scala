/*
 * Copies a transform's position, angle and linear velocity as they stood at construction.
 */
package components

import com.badlogic.gdx.math.Vector2
import ecs.Component

class InterpolationTransformC (tc: TransformC) extends Component {
  val prevPosition = new Vector2(tc.position)
  var prevAngle: Float = tc.angle
  val prevLinearVelocity = new Vector2(tc.linearVelocity)
}
