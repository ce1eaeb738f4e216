/*
 * Strider component bundling a persistent hero sensor and entity references for hook points, foot,
 * standing area, weak points and rangers. It also holds a Spine skeleton with animation state, six
 * Leg objects, an up direction and a movement SSM. copyForSimulation rebuilds it from engine-free
 * copies of the references, then carries over the animation state, up direction and SSM state.
 */
package components.identity

import ecs.Component
import systems.dorririx._
import zenrelia.StateMachine.SSM
import components.traits.Simulatable
import utils.SAnimationState
import utils.SpineUtils
import com.esotericsoftware.spine.Skeleton
import ecs.utils.ROEntityRef
import entities.parts.Leg

class StriderC(

    /** The sensor for when the hero is around */
    val heroSensor: PersistentHeroSensor,

    /** Hooking points for the elastic bands. */
    val hookPoints: Seq[ROEntityRef],

    /** The actual foot. Can be None. */
    val ml: Option[ROEntityRef],

    /** The standing area of the foot. */
    val kl: ROEntityRef,

    /** The weak points. */
    val weakPoints: Seq[ROEntityRef],

    /** The rangers. */
    val rangers: Seq[ROEntityRef]
) extends Component with Simulatable[StriderC] {
  /**
   * skeletonData, skeleton and state are lazy, but legs reads skeleton in the constructor, so the
   * first two are built at construction; state is first forced when a copy calls copyFrom.
   */
  lazy val skeletonData = SpineUtils.getSkeletonData("Strider", 1.6f)
  lazy val skeleton = new Skeleton(skeletonData)
  lazy val state = new SAnimationState(skeletonData)
  
	/**
	 * Three legs take true and three take false, each group with indexes 0 to 2 and a one-element
	 * set; the set values 0 to 5 each appear once.
	 */
	val legs: Array[Leg] = Array(
		new Leg(skeleton, true, 0, Set(2)),
		new Leg(skeleton, true, 1, Set(0)),
		new Leg(skeleton, true, 2, Set(1)),
		new Leg(skeleton, false, 0, Set(5)),
		new Leg(skeleton, false, 1, Set(3)),
		new Leg(skeleton, false, 2, Set(4))
	)
	
	/**
	 * Angle in radians; π/2 is about 1.5708.
	 */
	var upDir: Float = (Math.PI/2).toFloat // pointing up
	
  val sm = new SSM
  sm.addStateDef(new SSM.BaseStateDef("idle"))
  sm.addStateDef(new SSM.BaseStateDef("movingLeft"))
  sm.addStateDef(new SSM.BaseStateDef("movingRight"))
  // idle is defined, but a new strider starts in movingLeft.
  sm.init("movingLeft")
  
  def copyForSimulation(): StriderC = {
    val copy = new StriderC(
      heroSensor.copyWithoutEngine(),
      hookPoints.map(_.copyWithoutEngine()),
      ml.fold[Option[ROEntityRef]](None)(r => Some(r.copyWithoutEngine())),
      kl.copyWithoutEngine(),
      weakPoints.map(_.copyWithoutEngine()),
      rangers.map(_.copyWithoutEngine())
    )
    // legs are not copied; the copy has fresh Legs built on its own skeleton.
    copy.state.copyFrom(this.state)
    copy.upDir = upDir
    copy.sm.setFrom(sm)

    copy
  }
}
