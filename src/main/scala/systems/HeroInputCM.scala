/*
 * Components HeroInputS reads for each hero, plus press state kept across ticks to detect new
 * presses.
 */
package systems

import components.identity.HeroC
import components.{ControllableC, HookShooterC, TransformC}
import ecs.ComponentMap

//ces:off
class HeroInputCM(val h:HeroC, val c:ControllableC, val tc:TransformC, val hs:HookShooterC) extends ComponentMap {
	var shootPressed = false
  var shootHookPressed = false
}
