/*
 * Groups health, hero and optional components for the health system, plus per-source hurt cooldown
 * ticks.
 */
package systems

import components.identity.HeroC
import components.HealthC
import ecs._
import ecs.utils.Tick

class HealthCM(
                val hc: HealthC,
                val h: HeroC,
                val optional: HealthOCM
              ) extends ComponentMap {
  var hurtDebounce = Map.empty[Long, Tick]
}
