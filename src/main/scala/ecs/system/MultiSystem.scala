/*
 * Bundles child systems into one system that forwards each lifecycle call to every child, in
 * iteration order; update runs each child's full onStart, update, onEnd sequence before the next
 * child starts.
 */
package ecs.system

import ecs.{ComponentFinder, TimeData}

/** An aggregation of several systems grouped together and self-contained, in a sense.
 */
abstract class MultiSystem[TD <: TimeData](val subSystems: Iterable[System[TD]]) extends System[TD] {

  override def setup(): Unit = subSystems.foreach(_.setup)
  override def teardown(): Unit = subSystems.foreach(_.teardown)
  override def warmstart(td : TD, cf : ComponentFinder): Unit = subSystems.foreach(_.warmstart(td, cf))
  override def onResizeScreen(width : Int, height : Int) : Unit = subSystems.foreach(_.onResizeScreen(width, height))
  /**
   * Final so children always get per-child sequencing; the group's own onStart and onEnd still
   * wrap this through step.
   */
  final def update(dt: TD, cf: ComponentFinder) = subSystems.foreach{ x =>
    x.onStart(dt, cf)
    x.update(dt, cf)
    x.onEnd(dt, cf)
  }
}
