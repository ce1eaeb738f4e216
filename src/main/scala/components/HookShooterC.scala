/*
 * Hook shooter state: a maximum rope length, a rope entity reference and a target sensor, plus the
 * current and previous first-hit positions, when aiming at something hookable began, and the last
 * shot's direction and origin.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.traits.Simulatable
import ecs.ComplexComponent
import ecs.utils.{ROEntityRef, Tick}
import zenrelia.math.Vector2R
import systems.dorririx.HookTargetSensor

class HookShooterC(
  val maxRopeLength: Float,
  val rope: ROEntityRef,
  val sensor: HookTargetSensor) extends ComplexComponent with Simulatable[HookShooterC] {

  var firstHitPosition: Option[Vector2R] = Option.empty
  var prevFirstHitPosition: Option[Vector2R] = Option.empty
  
  var aimingAtHookable = false
  var aimingAtHookableStart = new Tick(0)
  
  var lastShootDir = 0.0f
  val lastShootFromPos = new Vector2
  
  var closePushedTick = new Tick(-100L)
  
  override def copyForSimulation() = {
    // The copy gets a new rope reference to the same entity ID and a sensor copied without its
    // engine.
    val copy = new HookShooterC(
      maxRopeLength = maxRopeLength,
      rope = new ROEntityRef(rope.getEntityID),
      sensor = sensor.copyWithoutEngine())
    copy.firstHitPosition = firstHitPosition
    copy.prevFirstHitPosition = prevFirstHitPosition
    copy.aimingAtHookable = aimingAtHookable
    copy.aimingAtHookableStart = aimingAtHookableStart
    copy.closePushedTick = closePushedTick
    copy.lastShootDir = lastShootDir
    // lastShootFromPos is a val, so its coordinates are copied into the copy's own vector.
    copy.lastShootFromPos.set(lastShootFromPos)
    copy
  }
  
}
