/*
 * Holds a player's basic challenges and optional advanced challenge, updating each basic one
 * before the advanced one on every call.
 */
package player

import ecs.Entity

class Challenges(val basic: List[ActiveBasicChallenge[_ <: BasicChallengeData]],
                 val advanced: Option[ActiveAdvancedChallenge[_ <: AdvancedChallengeData]]) {

  def update(tick: Long, goal: Entity, hero: Entity, comboSystem: ComboSystem): Unit = {
    basic foreach {_.update(tick, goal, hero, comboSystem)}
    advanced foreach {_.update(tick, goal, hero)}
  }

}
