/*
 * On each fixed tick, finds the first entity with HeroC and the first with GoalC. Only when both
 * exist, it passes them to Challenges together with the tick and the combo system.
 */
package systems

import ecs.{ComponentFinder, FixedTimeData, Aspect}
import ecs.system.BaseSystem
import Aspect._
import components.identity.{HeroC, GoalC}
import zenrelia.Utils._
import player.{ComboSystem, Challenges}

class ChallengeS (val challenges: Challenges, comboSystem: ComboSystem)
  extends BaseSystem[FixedTimeData] {

  override def update(td: FixedTimeData, cf: ComponentFinder) {
    val hero = cf.getFirstEntityHaving[HeroC]
    val goal = cf.getFirstEntityHaving[GoalC]
    if (hero.isDefined && goal.isDefined)
      challenges.update(td.tick, goal.get, hero.get, comboSystem)
  }
}
