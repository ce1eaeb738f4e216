/*
 * Bundles the components HeroS uses for one hero, with a tick counter for the left state and a
 * first-entry flag.
 */
package systems

import ecs._
import ecs.utils.Tick
import components._
import components.identity._

class HeroCM(val tc: TransformC,
             val sc: SwimmingC,
             val h: HeroC,
             val hc: HealthC,
             val htc: HittableC,
             val dc: DashC,
             val fc: FeelerC,
             val cf: ControllableC,
             val optional: HeroOCM) extends ComponentMap {
  var leaveTime = new Tick(0L)
  var hasEntered = false
}
