/*
 * Copies a rope joint's two anchor positions and active flag as they stood at construction.
 */
package components

import com.badlogic.gdx.math.Vector2
import ecs.Component

class InterpolationRopeJointC (jc: JointC) extends Component {
  val prevPositionA = new Vector2(jc.getJointInfo.getPositionA)
  val prevPositionB = new Vector2(jc.getJointInfo.getPositionB)
  var prevActive: Boolean = jc.getJointInfo.isActive()
}
