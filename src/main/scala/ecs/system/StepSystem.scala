package ecs.system

import ecs.{TimeData, ComponentFinder}

/** A system usually must iterate over some components to perform computation. However some systems require/provide
 *  a fixed step method (such as logic or physics in games), the `step` method within handles this case with callbacks
 *  before (`onStart`), during (`update`) and after (`onEnd`) the step method.
 *  `update` is abstract and so must be overriden, the others are defined as NoOps.
 */
trait StepSystem[TD <: TimeData] extends SystemTrait {
  /**
   * Final, so subclasses can change the hooks but not their order.
   */
  final def step(td : TD, cf : ComponentFinder): Unit = {
    onStart(td, cf)
    update(td, cf)
    onEnd(td, cf)
  }
  def update(td: TD, cf: ComponentFinder): Unit
  def onStart(td : TD, cf : ComponentFinder) : Unit = ()
  def onEnd(td : TD, cf : ComponentFinder) : Unit = ()
}
