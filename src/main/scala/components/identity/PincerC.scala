/*
 * Holds a pincer enemy's hero sensor, weak points, kill line and hook line references, lazily
 * loaded Spine data, and two state machines. sm covers alive, dying and dead; smAlive covers idle,
 * charging, chasing and recovering. copyForSimulation rebuilds the references through
 * copyWithoutEngine and copies the state of both machines, but not the animation state.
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

class PincerC(val heroChaseSensor: HeroPositionSensor, val weakPoints: List[ROEntityRef], val killLine: ROEntityRef,
              val hookLine: ROEntityRef) extends Component with Simulatable[PincerC]{

  /**
   * Lazy, so the "pincer" skeleton data at scale 0.3 loads on first access.
   */
  lazy val skeletonData: SkeletonData = SpineUtils.getSkeletonData("pincer", 0.3f)
  lazy val skeleton: Skeleton = new Skeleton(skeletonData)
  lazy val state = new SAnimationState(skeletonData)

  val sm = new SSM()
  sm.addStateDef(new BaseStateDef("alive"))
  sm.addStateDef(new TickTimedStateDef("dying", 20, "dead"))
  sm.addStateDef(new BaseStateDef("dead"))
  sm.init("alive")

  /**
   * Inner attack cycle. Charging is given 15 ticks with target chasing, and recovering is given 10
   * ticks with target idle. Idle and chasing have no timed exit.
   */
  val smAlive = new SSM()
  smAlive.addStateDef(new BaseStateDef("idle"))
  smAlive.addStateDef(new TickTimedStateDef("charging", 15, "chasing"))
  smAlive.addStateDef(new BaseStateDef("chasing"))
  smAlive.addStateDef(new TickTimedStateDef("recovering", 10, "idle"))
  smAlive.init("idle")

  override def copyForSimulation(): PincerC = {
    val copy = new PincerC(heroChaseSensor.copyWithoutEngine(), weakPoints.map(_.copyWithoutEngine()),
      killLine.copyWithoutEngine(), hookLine.copyWithoutEngine())
    copy.sm.setFrom(this.sm)
    copy.smAlive.setFrom(this.smAlive)
    copy
  }
}
