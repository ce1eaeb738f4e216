/*
 * Bouncer component with two hero sensors, weak point and smasher references, a facing flag, a
 * rotation, Spine animation data and a state machine starting in "walk". It also knows "idle",
 * "smash" and "turn".
 */
package components.identity

import com.esotericsoftware.spine.{Skeleton, SkeletonData}
import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef
import zenrelia.StateMachine
import systems.dorririx.HeroSensor
import utils.{SAnimationState, SpineUtils}

class BouncerC(val smashSensor: HeroSensor, val targetSensor: HeroSensor, val weakPoint: ROEntityRef, val smasher: ROEntityRef)
  extends Component with Simulatable[BouncerC] {

  /**
   * Lazy, so the "bouncer" skeleton data loads on first access of this or of skeleton or state.
   */
  lazy val skeletonData: SkeletonData = SpineUtils.getSkeletonData("bouncer", 0.8f)
  lazy val skeleton: Skeleton = new Skeleton(skeletonData)
  lazy val state: SAnimationState = new SAnimationState(skeletonData)

  val sm: StateMachine.SSM = new StateMachine.SSM()

  sm.addStateDef(new StateMachine.SSM.BaseStateDef("idle"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("walk"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("smash"))
  sm.addStateDef(new StateMachine.SSM.BaseStateDef("turn"))
  sm.init("walk")

  /**
   * Starts true for each new instance.
   */
  var left: Boolean = true

  var rotation: Float = 0f

  /**
   * The copy's skeleton is never touched, but reading copy.state and state forces both lazy
   * animation states to be built.
   */
  override def copyForSimulation(): BouncerC = {
    val copy = new BouncerC(
      smashSensor.copyWithoutEngine(),
      targetSensor.copyWithoutEngine(),
      weakPoint.copyWithoutEngine(),
      smasher.copyWithoutEngine()
    )
    copy.left = left
    copy.rotation = rotation
    copy.state.copyFrom(state)
    copy.sm.setFrom(sm)
    copy
  }
}
