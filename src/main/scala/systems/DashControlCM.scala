/*
 * Bundles the hero components that the dash system reads and writes, with per-entity state kept
 * between ticks: the previous tick's dash flag, a particle container and a sound id.
 */
package systems

import components._
import components.identity.HeroC
import ecs.ComponentMap

class DashControlCM(val h: HeroC, val fc: FeelerC, val hs: HookShooterC, val c: ControllableC, val cf: CameraFollowingC,
                    val htc: HittableC, val dc: DashC, val tc: TransformC, val optional: DashControlOCM) extends ComponentMap {
  var wasDashing = false
  var pc: ParticleContainer = _
  var chargeSoundID: Long = -1L
}
