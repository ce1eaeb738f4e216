/*
 * FloatingCM groups the control, hook, transform and hero components, plus optional client
 * networking, for FloatingS.
 */
package systems

import components.{ControllableC, HookableC, TransformC}
import components.identity.HeroC
import ecs.ComponentMap

class FloatingCM(
          val c: ControllableC,
          val hc: HookableC,
          val tc: TransformC,
          val h: HeroC,
          val optional: OptionalFloatingCM
          ) extends ComponentMap
