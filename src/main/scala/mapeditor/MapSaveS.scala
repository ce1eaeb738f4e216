/*
 * Writes the map to its file after a SaveMapM message arrives. onStart consumes every pending
 * SaveMapM, arms the save and forwards an exit request when a message carries spawn info.
 * updateEntity then converts each matched entity whose data component allows it through onMapSave.
 * onEnd serialises that list with the map info's style, script, type and challenges, so one save
 * covers one full pass.
 */
package mapeditor

import ecs._
import ecs.system.EntitySystem
import map.{MapSerializer, MapInfo, MapCreationData}
import ecs.messaging.MessageManager
import screens.SpawnInfo

object MapSaveS {
  class SaveMapM(val spawnInfo: Option[SpawnInfo]) extends ecs.messaging.Message
}

class MapSaveS(mm: MessageManager, val mi: MapInfo) extends EntitySystem[MapSaveCM, FixedTimeData] {
  import MapSaveS._

  private var save = false
  private val entityDataList = collection.mutable.MutableList[entities.EntityCreationData]()

  override def onStart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    save = false
    entityDataList.clear()
    mm.consumeAll[SaveMapM].foreach { x =>
      save = true
      if (x.spawnInfo.isDefined)
        mm.push(MapeditorModeS.ExitMapeditorM(x.spawnInfo.get))
    }
  }
  def updateEntity(entity: Entity, dt: FixedTimeData, cm: MapSaveCM): Unit = {
    if (save && cm.cd.onMapSave) entityDataList += cm.cd.converter(entity)
  }
  override def onEnd(td: FixedTimeData, cf: ComponentFinder): Unit = {
    if (save)
      MapSerializer.save(MapCreationData(mi.getStyle, mi.getInitialScript, mi.getMapType, mi.getChallenges, entityDataList.toList), mi, mi.getFilename)
  }
}
