package components

import ecs.Component
import components.traits.Simulatable

/** Represents the initial spawnpoint for a player */
class InitialSpawnpointC extends Component with Simulatable[InitialSpawnpointC] {
  /**
   * Holds no state, so the simulation reuses this same instance.
   */
  def copyForSimulation() = this
}
