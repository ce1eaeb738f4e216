/*
 * Pairs an entity's health and hero components for HealthRenderS.
 */
package systems.lannonia

import components.HealthC
import components.identity.HeroC
import ecs.ComponentMap

class HealthRenderCM(val hc: HealthC, val h: HeroC) extends ComponentMap {

}
