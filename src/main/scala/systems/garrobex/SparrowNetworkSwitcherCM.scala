/*
 * Groups the sparrow, client network and transform components that SparrowNetworkSwitcherS reads.
 */
package systems.garrobex

import components.TransformC
import components.identity.SparrowC
import components.networking.ClientNetworkC
import ecs.ComponentMap

class SparrowNetworkSwitcherCM(
  val s: SparrowC,
  val n: ClientNetworkC,
  val t: TransformC) extends ComponentMap {

}
