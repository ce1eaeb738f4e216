package systems

import components._
import components.identity._
import ecs._

/**
  * The [[ComponentMap]] for the [[GateKeeperS]]
  * @param tc The [[TransformC]]
  * @param gk The [[GateKeeperC]]
  */
class GateKeeperCM(val tc: TransformC,
                   val gk: GateKeeperC,
                   val optional: OptionalGateKeeperCM) extends ComponentMap {

}
