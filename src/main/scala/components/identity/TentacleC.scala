/*
 * Tentacle component with a weak point, a hero sensor, facing and wake flags, a Spine skeleton
 * with animation state, stab and shooting state, and an SSM covering idle, stab, turn, appear,
 * hidden, vanish and dead.
 */
package components.identity

import ecs.Component
import com.badlogic.gdx.math._
import zenrelia.StateMachine.SSM
import utils.{TickTimedStateDef, SpineUtils, SAnimationState}
import systems.dorririx.HeroSensor
import components.traits.Simulatable
import ecs.utils.ROEntityRef
import com.esotericsoftware.spine.Skeleton

class TentacleC(
    val weakPoint: ROEntityRef,
    val heroSensor: HeroSensor,
    var left: Boolean,
    var awake: Boolean,
    val initiallyHidden: Boolean,
    val canTurn: Boolean
) extends Component with Simulatable[TentacleC] {
  
  /**
   * Lazy, so loading the tentacle skeleton data waits until skeleton or state is first read;
   * copyForSimulation forces skeletonData and state on both source and copy.
   */
  lazy val skeletonData = SpineUtils.getSkeletonData("tentacle", 1f)
  lazy val skeleton = new Skeleton(skeletonData)
  lazy val state = new SAnimationState(skeletonData)
  
  val stabPos: Vector2 = new Vector2()
  val targetPos: Vector2 = new Vector2()
  var stabDir = 0f
  var isStabbing = false
  /**
   * Starts at 0; copies take the source value.
   */
  var lastShootTick: Long = 0
  
  val sm = new SSM
  sm.addStateDef(new SSM.BaseStateDef("idle"))
  sm.addStateDef(new SSM.BaseStateDef("stab"))
  sm.addStateDef(new SSM.BaseStateDef("turn"))
  // appear and vanish are tick-timed with 30 and 40, naming idle and dead as their follow-on
  // states.
  sm.addStateDef(new TickTimedStateDef("appear", 30, "idle"))
  sm.addStateDef(new SSM.BaseStateDef("hidden"))
  sm.addStateDef(new TickTimedStateDef("vanish", 40, "dead"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  // Example: initiallyHidden = true starts in appear, while false starts directly in idle; hidden
  // is never the start state.
  sm.init(if (initiallyHidden) "appear" else "idle")

  /**
   * stabPos and targetPos are not carried over; the copy starts with zero vectors.
   */
  def copyForSimulation(): TentacleC = {
    // left and awake are passed with their current values, so the copy's constructor sees the live
    // facing and wake flags.
    val copy = new TentacleC(
      weakPoint.copyWithoutEngine(),
      heroSensor.copyWithoutEngine(),
      left, awake, 
      initiallyHidden, canTurn
    )
    
    copy.state.copyFrom(this.state)
    copy.isStabbing = isStabbing
    copy.stabDir = stabDir
    copy.lastShootTick = lastShootTick
    // setFrom runs last, after the constructor's init has already chosen appear or idle.
    copy.sm.setFrom(sm)
    
    copy
  }
}
