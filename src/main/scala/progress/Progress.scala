/*
 * Holds one named player's progress in memory: it is loaded through ProgressSerializer at
 * construction and written back only when save is called. Every mutator replaces data with the
 * value returned by the matching ProgressData method, so reads always see the latest change. The
 * optional snapshot keeps one earlier value until it is cleared.
 */
package progress

import ecs.utils.Tick

class Progress(val name:String){
  private var data:ProgressData = ProgressSerializer.load(name)
  private var snapshot:Option[ProgressData] = None
  def getData:ProgressData = data
  def isMapBeat(mapFilename:String):Boolean = data.isBeat(mapFilename)
  def getBeatTime(mapFilename:String):Tick = data.getBeatTime(mapFilename)
  def beatMap(mapFilename:String,beatTime:Tick,comboMeter:Int,completedChallenges:Set[Int]) {
    val nd = data.beat(mapFilename,beatTime,comboMeter,completedChallenges)
    data = nd
  }
  def addDeathCounter(mapFilename:String) {
    data = data.addDeathCounter(mapFilename)
  }
  def getDeathCounter(mapFilename:String):Int = data.getDeathCounter(mapFilename)
  def getComboMeter(mapFilename:String):Int = data.getComboMeter(mapFilename)

  def isChallengeComplete(mapFilename:String,challengeID:Int) = data.isChallengeComplete(mapFilename,challengeID)
  def allChallengesCompleted(mapFilename:String,challengeIDs:Set[Int]) = data.allChallengesCompleted(mapFilename,challengeIDs)

  def save():Boolean = {
    ProgressSerializer.save(data,name)
  }
  def reload() {
    data = ProgressSerializer.load(name)
  }
  def clearBeatTimes(){
    data = data.clearBeatTimes()
  }
  def reset() {
    data = ProgressData(Map())
  }
  /**
   * Marks each listed map beaten with a beat time of 999999 ticks, a combo of 0 and no completed
   * challenges.
   */
  def beatAllMaps(maps:Iterable[String]){
    for(m <- maps) {
      data = data.beat(m,new Tick(999999L),0,Set())
    }
  }
  def getSnapshot = snapshot
  /**
   * Later mutators reassign data, so the snapshot keeps referring to the value held at this call.
   */
  def takeSnapshot(){
    snapshot = Some(data)
  }
  def clearSnapshot(){
    snapshot = None
  }
}
