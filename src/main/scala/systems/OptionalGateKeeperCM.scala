package systems

import components._
import ecs._

/**
  * The [[ComponentMap]] for the [[GateKeeperS]]
  * @param par The [[ParticleC]]
  */
class OptionalGateKeeperCM(val par: ParticleC) extends OptionalCMP {

}
