/*
 * Marks an entity with a list of concrete triangles; simulation copies share this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import entities.ConcreteTriangle

class ConcreteC(val triangles: List[ConcreteTriangle]) extends Component with Simulatable[ConcreteC] {
  override def copyForSimulation(): ConcreteC = this
}
