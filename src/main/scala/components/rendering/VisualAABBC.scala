/*
 * Describes a box by position and size, with an optional transform, a z offset and a visibility
 * flag that starts false.
 */
package components.rendering

import com.badlogic.gdx.math.Vector2
import components.TransformC
import ecs.Component

class VisualAABBC(val position: Vector2 = new Vector2(),
                  val size: Vector2 = new Vector2(),
                  val updateTransform: Option[TransformC] = None,
                  val zOffset: Float = 0) extends Component {

  /**
   * A scalar size s becomes the vector (s, s), so 2 gives (2, 2), and zOffset stays 0.
   */
  def this(position: Vector2, size: Float, updateTransform: Option[TransformC]) =
    this(position, new Vector2(size, size), updateTransform)

  var isVisible = false
}
