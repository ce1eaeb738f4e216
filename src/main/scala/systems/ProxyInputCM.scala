/*
 * Groups the hero, control, hook shooter and transform components that ProxyInputS needs.
 */
package systems

import components._
import components.identity.HeroC
import ecs._

class ProxyInputCM(
  val h: HeroC,
  val c: ControllableC,
  val hs: HookShooterC,
  val tc: TransformC
) extends ComponentMap {
}
