/*
 * Spawn point identified by an immutable index; simulation shares the same instance.
 */
package components.identity

import ecs.Component
import components.traits.Simulatable

class SpawnpointC(val index: Int) extends Component with Simulatable[SpawnpointC] {
  def copyForSimulation(): SpawnpointC = this
}
