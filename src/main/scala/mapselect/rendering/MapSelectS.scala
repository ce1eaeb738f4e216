/*
 * Turns click messages into changes of the selected map spot in the shared MapSelection. Each
 * entity update drains all ClickMapSpotM messages: clicking the selected spot again pushes a
 * centering message and a zoom to 3, while any other spot replaces the selection. All
 * ClickFreePlaceM messages then clear the selection and zoom out to 5.
 */
package mapselect.rendering

import ecs.Entity
import ecs.system.EntitySystem
import ecs.FixedTimeData
import ecs.messaging.MessageManager
import ecs.messaging.Message
import mapselect.MapSelection
import mapselect.components.MapSpotC

/**
 * Receives inputs for map selection.
 * 
 */
class MapSelectS(private val ms: MapSelection, private val mm: MessageManager) extends EntitySystem[MapSelectCM, FixedTimeData] {
  
  import mapselect.systems.{MapSelectInputS => MSIS}
  import mapselect.systems.PlanetS.{SetCenterTargetM => CenSetCenterTargetMessage}
  
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: MapSelectCM) = {
    mm.consumeAll[MSIS.ClickMapSpotM].foreach(m => {
      if (ms.selected.contains(m.msc)) {
        // second click on the selected spot centers and zooms in on it
        mm.push(new CenSetCenterTargetMessage(MapSpotC.mapSpot2ModelCoords(m.msc), 1f))
        mm.push(new MapSelectCameraS.ZoomM(3f))
      } else {
        ms.selected.foreach(sel => sel.selected = false)
        // The old spot's flag is already cleared, so a click on a spot that is neither active nor
        // cleared, without ignoreMapSpotState, leaves nothing selected.
        if(m.msc.state.get == MapSpotC.MapSpotStateActive || m.msc.state.get == MapSpotC.MapSpotStateCleared || m.ignoreMapSpotState) {
          ms.selected = Some(m.msc)
          m.msc.selected = true
        } else {
          // clear the selection if map spot state does not allow selection
          ms.selected = None
        }
      }
    })
    mm.consumeAll[MSIS.ClickFreePlaceM].foreach(m => {
      ms.selected.foreach(sel => sel.selected = false)
      ms.selected = None
      mm.push(new MapSelectCameraS.ZoomM(5f))
    })
  }
  
}

object MapSelectS {
  
  case class PlayMapM(val mapName: String, val advancedChallenge: Option[Int]) extends Message
  
}
