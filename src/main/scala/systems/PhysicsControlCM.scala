/*
 * Groups the components the physics control system reads and writes for each entity, plus an
 * optional part whose network component may be null.
 */
package systems

import components._
import ecs._

class PhysicsControlCM(val c: ControllableC,
                       val s: SwimmingC,
                       val dc: DashC,
                       val hs: HookShooterC,
                       val tc: TransformC,
                       val feet: FeelerC,
                       val htc: HittableC,
                       val optional: OptionalPhysicsControlCM) extends ComponentMap {

}
