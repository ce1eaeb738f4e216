package systems

import components._
import components.identity._
import ecs._

/**
  * The [[ComponentMap]] for the [[GoalS]]
  * @param tc The [[TransformC]]
  * @param gc The [[GoalC]]
  */
class GoalCM(val tc: TransformC, val gc: GoalC,
             val optional: GoalOCM) extends ComponentMap {
  /**
   * This adds Config.FixedDT on every tick the hero is pulled. It is never reset, so the pull
   * keeps growing.
   */
  var ttAttract = 0f
}
