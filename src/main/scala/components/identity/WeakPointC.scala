/*
 * Carries only an immutable visual scale, so copyForSimulation returns this instance.
 */
package components.identity

import ecs.Component

class WeakPointC(val visualScale: Float) extends Component {
  def copyForSimulation(): WeakPointC = this
}
