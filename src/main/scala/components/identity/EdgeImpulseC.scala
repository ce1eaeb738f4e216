package components.identity

import components.traits.Simulatable
import ecs.Component

/**
  * An [[EdgeImpulseC]] exerts a force on entities it is in contact with.
  * These entities must have a [[PushableC]] component to be influenced by the force.
  *
  * @param right Whether the force exerts a force with a positive x-component on [[PushableC]]s.
  */
class EdgeImpulseC(val right: Boolean) extends Component with Simulatable[EdgeImpulseC] {
  var isActive: Boolean = true

  /**
   * isActive can change, so the copy needs its own instance, unlike the stateless components that
   * return this.
   */
  override def copyForSimulation(): EdgeImpulseC = {
    val copy = new EdgeImpulseC(right)
    copy.isActive = isActive
    copy
  }
}
