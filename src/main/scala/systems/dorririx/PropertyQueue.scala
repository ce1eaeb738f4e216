package systems.dorririx

import scala.collection.mutable

/**
 * Lowest-priority fallback; as long as "base" stays, get always has an entry to pick.
 */
class PropertyQueue[T](o:T) {
  private val queue = mutable.HashMap("base"->(Int.MinValue, o))
  private var volatileValue:Option[T] = None

  /**
   * Adding again with the same source replaces that source's earlier entry.
   */
  def add(source:String, priority:Int, t:T) = queue +=((source,(priority, t)))

  //Sets the value returned by the next call to get.
  //This value is not preserved
  def setVolatile(t:T): Unit ={
    volatileValue = Some(t)
  }

  def remove(source:String) = queue -= source

  def get:T = {
    if(volatileValue.isDefined){
      val tmp = volatileValue.get
      volatileValue = None
      tmp
    }else{
      // The highest priority wins; equal priorities resolve in hash-map order. Throws if every
      // entry, including "base", was removed.
      queue.reduce((a,b)=>if(a._2._1>b._2._1) a else b)._2._2
    }
  }
}
