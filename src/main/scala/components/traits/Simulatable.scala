package components.traits

import ecs.Component

/**
 * A is the type that copyForSimulation returns.
 */
trait Simulatable[A <: Component] {
  def copyForSimulation(): A
}
