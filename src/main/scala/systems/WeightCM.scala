package systems

import components._
import components.identity._
import ecs.ComponentMap

/** Component map for [[systems.WeightS]].
  *
  */
class WeightCM(val tc: TransformC, val a: ActableC, val w: WeightC) extends ComponentMap
