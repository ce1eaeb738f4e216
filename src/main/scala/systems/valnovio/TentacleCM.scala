/*
 * Holds the components the tentacle system reads each tick, plus skeleton handles it caches.
 */
package systems.valnovio

import com.esotericsoftware.spine.{Bone, IkConstraint}
import components.identity.TentacleC
import components.{EnemyC, ProjectileShooterC, TransformC}
import ecs.ComponentMap

class TentacleCM(val tc: TransformC,
                 val sp: TentacleC,
                 val ps: ProjectileShooterC,
                 val ec: EnemyC,
                 val optional: OptionalTentacleCM)
  extends ComponentMap {
  var goal: IkConstraint = _
  /**
   * These stay null until TentacleS.onAddEntity looks them up by name in the skeleton.
   */
  var tip, tipTip, weakPoint: Bone = _
}
