/*
 * Groups the components the hook shooter control system reads and writes per entity, including the
 * optional ones in HSCCMO.
 */
package systems

import components._
import components.identity.HeroC
import ecs._

class HookShooterControlCM(
        val h: HeroC,
        val htc: HittableC,
        val c: ControllableC,
        val hs: HookShooterC,
        val tc: TransformC,
        val dc: DashC,

        val optional: HSCCMO
) extends ComponentMap
