/*
 * Carries only an immutable index, so copyForSimulation can return this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class WaveSpawnC(val index: Int) extends Component with Simulatable[WaveSpawnC] {
  override def copyForSimulation(): WaveSpawnC = this
}
