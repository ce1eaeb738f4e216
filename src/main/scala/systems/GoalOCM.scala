package systems

import components._
import ecs._

/**
  * The [[ComponentMap]] for the [[GoalS]]
  * @param par The [[ParticleC]]
  */
class GoalOCM(val par: ParticleC) extends OptionalCMP {

}
