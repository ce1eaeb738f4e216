/*
 * Groups the slinger, client network and hookable components that SlingerNetworkSwitcherS reads.
 */
package systems.garrobex

import components.HookableC
import components.identity.SlingerC
import components.networking.ClientNetworkC
import ecs.ComponentMap

class SlingerNetworkSwitcherCM(
  val s: SlingerC,
  val n: ClientNetworkC,
  val hookable: HookableC) extends ComponentMap {

}
