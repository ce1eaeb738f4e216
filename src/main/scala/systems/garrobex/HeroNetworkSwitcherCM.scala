/*
 * Groups the hero, client network, hookable and hook-shooter components that an entity system
 * reads for each entity.
 */
package systems.garrobex

import components._
import components.identity.HeroC
import components.networking.ClientNetworkC
import ecs.ComponentMap

class HeroNetworkSwitcherCM(val h: HeroC, val n: ClientNetworkC, val hookable: HookableC, val hs: HookShooterC) extends ComponentMap
