package mapselect.systems

import ecs.VariableTimeData
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import mapselect.components.MapSpotC
import progress.{Progress, ProgressData}

class MapSpotS(mm: MessageManager, progress: Progress, initialProgress: ProgressData)
  extends EntitySystem[MapSpotCM, VariableTimeData] {

  private var initial = false

  /**
    * Update this node and recursively its children.
    *
    * @return true, when each node has achieved its desired state.
    */
  private def updateMapSpotState(prevState: MapSpotC.MapSpotState, msc: MapSpotC, progressData: ProgressData, instant: Boolean, recurse: Boolean): Boolean = {
    import MapSpotC._
    // If either value is still animating, leave everything unchanged and report unfinished, so a
    // running transition is not restarted and the children wait.
    if (msc.state.isMoving || msc.allChallengesCompleted.isMoving) return false
    // Set own state.
    val desiredState =
      if (progressData.isBeat(msc.mapName)) MapSpotStateCleared
      else {
        // A spot that is not beaten depends on its parent: once the parent is cleared it unlocks
        // unless any lock is uncleared. Otherwise it keeps its current state.
        if (prevState == MapSpotStateCleared) {
          if (msc.locks.exists(l => l.state.get != MapSpotStateCleared)) MapSpotStateLocked
          else MapSpotStateActive
        } else msc.state.get
      }
    // Outside instant mode, only one change starts per call, with the state going before the
    // challenge flag.
    if (msc.state.get != desiredState && !instant) {
      msc.state.set(desiredState, (_, _) => 0.3f)
      return false
    }
    val desiredChallengesComplete = progressData.allChallengesCompleted(msc.mapName, msc.challenges.map(_.getID).toSet)
    if (msc.allChallengesCompleted.get != desiredChallengesComplete && !instant) {
      msc.allChallengesCompleted.set(desiredChallengesComplete, (_, _) => 0.3f)
      return false
    }

    // Reaching here means both values already match or instant is set, so they are set with 0f
    // rather than 0.3f.
    msc.allChallengesCompleted.set(desiredChallengesComplete, (_, _) => 0.0f)
    msc.state.set(desiredState, (_, _) => 0.0f)

    // Set children
    if (recurse) {
      // forall stops at the first child that returns false, so later siblings are handled on a
      // later call.
      msc.outgoingLinks.forall(mscB => {
        updateMapSpotState(msc.state.get, mscB.b, progressData, instant, recurse)
      })
    } else true
  }

  /**
    * Update the entity.
    *
    * @param entity the entity to be updated
    * @param dt     the delta update object
    * @param cm     the [[ecs.ComponentMap]] with the components of that entity.
    */
  override def updateEntity(entity: ecs.Entity, dt: VariableTimeData, cm: MapSpotCM): Unit = {
    // The flag is shared by all entities, so initialProgress is applied instantly only once, from
    // the first start spot seen.
    if (!initial && cm.pc.isStart) {
      updateMapSpotState(MapSpotC.MapSpotStateCleared, cm.pc, initialProgress, instant = true, recurse = true)
      initial = true
    } else if (cm.pc.isStart && dt.overall > 2f) {
      updateMapSpotState(MapSpotC.MapSpotStateCleared, cm.pc, progress.getData, instant = false, recurse = true)
    }
    // Update states, for animations.
    cm.pc.state.update(dt.dt)
    cm.pc.allChallengesCompleted.update(dt.dt)
  }
}
