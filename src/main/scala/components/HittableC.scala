/*
 * Hit state for an entity: queued HitInfo records with direction, force, duration and an
 * invincibility override, a hit timer and a just-hit flag.
 */
package components

import components.traits.Simulatable
import components.HittableC.HitInfo
import ecs.Component
import ecs.utils.Tick

object HittableC {
  case class HitInfo(
    dir: Float,
    force: Float,
    duration: Tick,
    overridesInvincibility: Boolean = false)
}

class HittableC(
  var hitQueue: List[HitInfo] = Nil) extends Component with Simulatable[HittableC] {
  
  var hitTime = new Tick(0)
  
  var hasJustBeenHit = false
  
  var intialHitDir = 0.0f
  
  override def copyForSimulation() = {
    val copy = new HittableC(hitQueue)
    copy.hitTime = hitTime
    copy.hasJustBeenHit = hasJustBeenHit
    copy
  }
  
  /**
   * True only while hitTime exceeds zero, so the default Tick(0) means not hit.
   */
  def isHit = hitTime > new Tick(0)
  
}
