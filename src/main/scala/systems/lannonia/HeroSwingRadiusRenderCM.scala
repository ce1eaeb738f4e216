/*
 * Bundles the components a hero swing-radius renderer selects entities by: transform, control,
 * hook shooter and hero identity.
 */
package systems.lannonia

import components.identity.HeroC
import components.{ControllableC, HookShooterC, TransformC}
import ecs.ComponentMap

class HeroSwingRadiusRenderCM(val tc: TransformC,
                         val c: ControllableC,
                         val hs: HookShooterC,
                         val h: HeroC) extends ComponentMap
