/*
 * Holds an entity's dash state: a timer, the dash and aim directions, flags, an aim target
 * reference and candidate targets, plus three reusable control-position vectors. The fixture index
 * and the sensor are fixed at construction. For simulation it makes a copy with a sensor copied
 * through copyWithoutEngine and the core dash fields carried over.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.traits._
import ecs._
import ecs.utils._
import systems.dorririx.DashTargetSensor

class DashC(val fixtureIndex: Int, val sensor: DashTargetSensor) extends Component with Simulatable[DashC] {
  var activeTimer: Tick = new Tick(0L)
  var dashDir: Float = 0f
  var isDashing: Boolean = false
  var isBlocked: Boolean = false
  var aimDir: Float = 0f
  var aimTarget: EntityRef = new EntityRef()
  var potentialTargets: List[Entity] = Nil

  val dashControlPosition1: Vector2 = new Vector2()
  val dashControlPosition2: Vector2 = new Vector2()
  val dashControlPosition3: Vector2 = new Vector2()

  var lastHitTick: Tick = new Tick(-100L) // let's pretend we haven't hit anything last tick

  /**
   * Copies only the timer, directions, flags and aim target; the target is re-pointed by entity
   * ID. potentialTargets, the three control positions and lastHitTick keep their constructor
   * defaults in the copy.
   */
  override def copyForSimulation(): DashC = {
    val copy = new DashC(fixtureIndex, sensor.copyWithoutEngine())
    copy.activeTimer = activeTimer
    copy.dashDir = dashDir
    copy.isDashing = isDashing
    copy.isBlocked = isBlocked
    copy.aimDir = aimDir
    copy.aimTarget.setUnset(aimTarget.getEntityID)
    copy
  }
}
