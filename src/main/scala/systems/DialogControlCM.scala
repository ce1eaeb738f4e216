/*
 * Combines the hero, dialog-control, transform and hook-shooter components with the key states
 * from the previous tick, which DialogControlS uses for edge detection.
 */
package systems

import components._
import components.identity.HeroC
import ecs.ComponentMap

class DialogControlCM(val h: HeroC,
                      val c: DialogControllableC,
                      val tc: TransformC,
                      val hs: HookShooterC) extends ComponentMap {

  var upPressed = false
  var downPressed = false
  var continuePressed = false

}
