/*
 * Holds a floating enemy's hero sensor, tentacle and hook-point references, lazily loaded Spine
 * animation data, and an alive/dying/dead state machine that starts alive. copyForSimulation
 * builds a new instance from copyWithoutEngine references, then copies over animation state and
 * state-machine state.
 */
package components.identity

import com.esotericsoftware.spine.{Skeleton, SkeletonData}
import components.traits.Simulatable
import ecs.utils.ROEntityRef
import ecs.Component
import zenrelia.StateMachine.SSM
import zenrelia.StateMachine.SSM.BaseStateDef
import systems.dorririx.HeroPositionSensor
import utils.{SAnimationState, SpineUtils, TickTimedStateDef}

class FloatyC(val heroChaseSensor: HeroPositionSensor, val tentacles: Seq[ROEntityRef],
             val hookPoint: ROEntityRef) extends Component with Simulatable[FloatyC]{

  /**
   * Lazy, so the "floaty" skeleton data at scale 0.4 loads on first access rather than in the
   * constructor.
   */
  lazy val skeletonData: SkeletonData = SpineUtils.getSkeletonData("floaty", 0.4f)
  lazy val skeleton: Skeleton = new Skeleton(skeletonData)
  lazy val state = new SAnimationState(skeletonData)

  val sm = new SSM()
  sm.addStateDef(new BaseStateDef("alive"))
  sm.addStateDef(new TickTimedStateDef("dying", 90, "dead"))
  sm.addStateDef(new BaseStateDef("dead"))
  sm.init("alive")

  override def copyForSimulation(): FloatyC = {
    val copy = new FloatyC(heroChaseSensor.copyWithoutEngine(), tentacles.map(_.copyWithoutEngine()),
      hookPoint.copyWithoutEngine())
    // Reading state on both objects forces their lazy vals, so this loads skeleton data for the
    // copy.
    copy.state.copyFrom(this.state)
    copy.sm.setFrom(this.sm)
    copy
  }
}
