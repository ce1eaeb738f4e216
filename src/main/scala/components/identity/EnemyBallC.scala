/*
 * Marker component for enemy balls; simulation copies reuse this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class EnemyBallC() extends Component with Simulatable[EnemyBallC] {
  override def copyForSimulation(): EnemyBallC = this
}
