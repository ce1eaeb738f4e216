package components

import com.badlogic.gdx.math.Matrix3
import ecs.Component
import ecs.utils.ROEntityRef

/** Marks an ordinary movable. Movement is encoded in the transform itself.
 *  @todo rename to MovableParentC
 */
class MovableChildC(
	val parent: ROEntityRef) extends Component {
	/**
	 * idt() makes this the identity, so there is no local offset at first.
	 */
	val localTransform = new Matrix3().idt()
}
