/*
 * Groups the components SlingerS uses for a slinger, plus its optional particle components.
 */
package systems

import components.ChainC
import components.HookableC
import components.TransformC
import components.identity.SlingerC
import ecs.ComponentMap

class SlingerCM(
  val tc: TransformC,
  val c: ChainC,
  val s: SlingerC,
  val h: HookableC,
  val optional: SlingerOCM
) extends ComponentMap {
  /**
   * Holds whether the slinger was hooked last tick, so SlingerS can detect the tick a hook begins.
   */
  var hooked = false
}
