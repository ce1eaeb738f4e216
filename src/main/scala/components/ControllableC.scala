/*
 * Holds one entity's control requests (movement, hook, gun, use, rope and float flags, plus shot
 * direction), along with enable switches and a shot key memory. copyForSimulation builds a
 * separate copy from the constructor flags, then carries over enabled, the key memory state and
 * disabledDirections.
 */
package components

import components.traits.Simulatable
import control.KeyMemory
import ecs.Component

class ControllableC(var moveLeft: Boolean = false,
                    var moveRight: Boolean = false,
                    var wantsToHook: Boolean = false,
                    var shootGun: Boolean = false,
                    var shootDir: Float = 0,
                    var use: Boolean = false,
                    var shortenRope: Boolean = false,
                    var extendRope: Boolean = false,
                    var float: Boolean = false) extends Component with Simulatable[ControllableC] {

  var enabled: Boolean = true
  var disabledDirections: Boolean = false
  var justShootGun: KeyMemory = new KeyMemory(4)

  /** Last shootDir where shootDir != 0. */
  var prevShootDir: Float = 0
  /** 0 if no target. */
  var pointerDist: Float = 0

  override def copyForSimulation(): ControllableC = {
    val copy = new ControllableC(moveLeft, moveRight, wantsToHook,
      shootGun, shootDir, use, shortenRope,
      extendRope, float)
    copy.enabled = enabled
    // The copy builds its own KeyMemory, so this state is moved in with set rather than by sharing
    // one object between the live and simulated components.
    copy.justShootGun.set(this.justShootGun)
    copy.disabledDirections = disabledDirections
    copy
  }
}
