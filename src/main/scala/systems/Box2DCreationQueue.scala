/*
 * Holds deferred body and joint creation closures, runs them all in a fixed order, then empties
 * itself.
 */
package systems

import ecs.EntityID
import ecs.utils.Tick

import scala.collection.mutable

class Box2DCreationQueue {
  private val queue = mutable.MutableList[(EntityID, Tick, Boolean, () => Unit)]()

  def add(ID: Long, ct: Long, isJoint: Boolean, f: () => Unit) = queue += ((new EntityID(ID), new Tick(ct), isJoint, f))

  def clear() =
    queue.clear()

  def process() = {
    // Non-joints run before joints; within each group the earlier creation tick goes first, and
    // ticks comparing equal fall back to the lower entity ID.
    queue.sortWith((a, b) =>
      if (a._3 && !b._3)
        false
      else if (!a._3 && b._3)
        true
      else if (a._2 == b._2)
        a._1.value < b._1.value
      else
        a._2.value < b._2.value //create in order of their creation tick.
    ).foreach(f => {
      f._4()
    })

    queue.clear()
  }
}
