/*
 * Stores a read-only reference to a rope entity and an initial position; the simulation copy
 * detaches the reference and reuses the same position object.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef
import zenrelia.math.Vector2R

class WeightC(val rope: ROEntityRef, val initialPosition: Vector2R)
    extends Component
    with Simulatable[WeightC] {
  override def copyForSimulation(): WeightC =
    new WeightC(rope.copyWithoutEngine(), initialPosition)
}
