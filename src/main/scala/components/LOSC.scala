package components

import ecs.Component

/**
 * maxRadius and fov are fixed; radius and prevRadius start at zero.
 */
class LOSC(val maxRadius: Float, val fov: Float, var active: Boolean) extends Component {
  /** The actual radius, based on collision. */
  var radius: Float = 0

  /** The radius in the previous logical frame */
  var prevRadius: Float = 0
}
