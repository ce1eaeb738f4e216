package components

import com.badlogic.gdx.math.Vector2
import ecs.Component
import zenrelia.math.Vector2R

/**
  * Camera focuses on this entity.
  *
  * Camera has a "safe zone", its rectange size and position offset.
  * Camera won't move unless followed entity tries to leave this rectange.
  *
  * @param hard if true, camera is always in the exact entity position (+ offset)
  * @param innerRadius defines the "safe zone" size
  * @param posOffset position offset of the "safe zone"
  * @param active determines if the component will affect the camera
  * @param sensitiveToVelocity determines if the entity's velocity should affect the "safe zone"'s size and offset
  */
class CameraFollowingC(var hard: Boolean,
                       var innerRadius: Float,
                       val posOffset: Vector2,
                       var active: Boolean,
                       var greedy: Boolean = false,
                       var sensitiveToVelocity: Boolean = true) extends Component {

  /**
   * Captured at construction so resetSizeAndPosOffset can undo later changes to innerRadius.
   */
  private val defaultInnerRadius: Float = innerRadius
  // use new instance of posOffset because it is being changed
  private val defaultPosOffset: Vector2R = new Vector2R(posOffset)

  /**
   * Restores the construction-time zone size and offset and returns posOffset itself, not a new
   * vector.
   */
  def resetSizeAndPosOffset(): Vector2 = {
    innerRadius = defaultInnerRadius
    // posOffset is a val, so it is overwritten in place and anyone holding this vector sees the
    // reset.
    posOffset.set(defaultPosOffset.x, defaultPosOffset.y)
  }
}
