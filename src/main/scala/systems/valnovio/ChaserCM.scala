package systems.valnovio

import components.{EnemyC, ProjectileShooterC, TransformC}
import ecs.ComponentMap
import components.identity.ChaserC

/**
 * The components ChaserS reads; particle access goes through the optional map.
 */
class ChaserCM(val tc: TransformC, val sp: ChaserC, val ps: ProjectileShooterC, val ec: EnemyC, val optional:OptionalChaserCM) extends ComponentMap
