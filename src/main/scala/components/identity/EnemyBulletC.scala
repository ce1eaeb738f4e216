/*
 * Marker component for enemy bullets; simulation copies reuse this instance.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component

class EnemyBulletC extends Component with Simulatable[EnemyBulletC] {
  override def copyForSimulation(): EnemyBulletC = this
}
