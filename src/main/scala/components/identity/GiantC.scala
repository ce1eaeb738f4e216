/*
 * GiantC holds a giant boss's sensors, linked entities, Spine skeleton, animation state and a
 * string-keyed state machine. It supports both prediction and networking. copyForSimulation makes
 * an engine-free deep copy for simulation. correctTowards snaps to another entity's giant. update
 * and toNetworkData move only facing, state machine and animation over the network. Rotation, foot
 * fixing and hitPhase stay local to each side.
 */
package components.identity

import com.badlogic.gdx.math.Vector2
import com.esotericsoftware.spine.Skeleton
import components.traits.{Networkable, Simulatable}
import ecs.utils.ROEntityRef
import ecs.{Component, Entity}
import zenrelia.StateMachine.SSM
import systems.dorririx.HeroSensor
import utils.{SAnimationState, SpineUtils}

class GiantC(val hasDefenses: Boolean,
             val leftStompSensor: HeroSensor,
             val rightStompSensor: HeroSensor,
             val bolsterSensor: HeroSensor,
             val tentacle: ROEntityRef,
             val laser: ROEntityRef,
             val frontStomper: ROEntityRef,
             val hookPoints: Seq[ROEntityRef],
             val weakPoints: Seq[ROEntityRef])
  extends Component with Simulatable[GiantC] with Networkable[NetworkGiantData]{
  /**
   * The skeleton data is loaded the first time skeleton or state is touched, so a component that
   * is never animated or copied never loads it.
   */
  lazy val skeletonData = SpineUtils.getSkeletonData("shooter2", 3.6f)
  lazy val skeleton: Skeleton = new Skeleton(skeletonData)
  lazy val state: SAnimationState = new SAnimationState(skeletonData)
  var left = true
  var rotation = 0f
  var frontFootFixed = false
  var rearFootFixed = false
  val frontFootGroundPosition = new Vector2()
  val rearFootGroundPosition = new Vector2()
  /**
   * Starts at -1, and only copyForSimulation carries it over.
   */
  var hitPhase: Int = -1

  /**
   * Thirteen named states are registered before init, and the machine starts in "walk" rather than
   * "idle".
   */
  val sm = new SSM

  sm.addStateDef(new SSM.BaseStateDef("idle"))
  sm.addStateDef(new SSM.BaseStateDef("stompFront"))
  sm.addStateDef(new SSM.BaseStateDef("walk"))
  sm.addStateDef(new SSM.BaseStateDef("turn"))
  sm.addStateDef(new SSM.BaseStateDef("sit"))
  sm.addStateDef(new SSM.BaseStateDef("land"))
  sm.addStateDef(new SSM.BaseStateDef("talk"))
  sm.addStateDef(new SSM.BaseStateDef("hidden"))
  sm.addStateDef(new SSM.BaseStateDef("standUp"))
  sm.addStateDef(new SSM.BaseStateDef("dying"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  sm.addStateDef(new SSM.BaseStateDef("bolster"))
  sm.addStateDef(new SSM.BaseStateDef("shootLaser"))
  sm.init("walk")

  /**
   * Sensors and entity references are copied without their engine. The vectors are set in place so
   * the copy keeps its own instances.
   */
  override def copyForSimulation(): GiantC = {
    val copy = new GiantC(hasDefenses, leftStompSensor.copyWithoutEngine(), rightStompSensor.copyWithoutEngine(),
      bolsterSensor.copyWithoutEngine(), tentacle.copyWithoutEngine, laser.copyWithoutEngine, frontStomper.copyWithoutEngine,
      hookPoints.map(_.copyWithoutEngine), weakPoints.map(_.copyWithoutEngine))
    copy.left = left
    copy.rotation = rotation
    copy.frontFootFixed = frontFootFixed
    copy.rearFootFixed = rearFootFixed
    copy.frontFootGroundPosition.set(frontFootGroundPosition)
    copy.rearFootGroundPosition.set(rearFootGroundPosition)
    copy.hitPhase = hitPhase
    copy.state.copyFrom(state)
    copy.sm.setFrom(sm)
    copy
  }

  /**
   * easingFactor is unused, so the correction snaps at once. Foot data and hitPhase are kept.
   * Nothing happens if other has no GiantC.
   */
  override def correctTowards(other: Entity, easingFactor: Float): Unit = {
    other.compOption[GiantC].foreach { that =>
      rotation = that.rotation
      left = that.left
      sm.setFrom(that.sm)
      state.copyFrom(that.state)
    }
  }

  /**
   * rotation is not in the network data, so it keeps its local value.
   */
  override def update(from: NetworkGiantData): Unit = {
    left = from.left
    sm.setFrom(from.state)
    state.updateFrom(from.sad)
  }

  override def toNetworkData: NetworkGiantData = NetworkGiantData(left, sm.createData(), state.toNetworkData)
}
