/*
 * Groups the weight, client network, actable and transform components that WeightNetworkSwitcherS
 * reads.
 */
package systems.garrobex

import components.{ActableC, TransformC}
import components.identity.WeightC
import components.networking.ClientNetworkC
import ecs.ComponentMap

class WeightNetworkSwitcherCM(
  val w: WeightC,
  val n: ClientNetworkC,
  val a: ActableC,
  val t: TransformC) extends ComponentMap {

}
