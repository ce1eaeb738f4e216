/*
 * Bundles a dialog entity's transform and dialog components with per-option font scales and Y
 * offsets kept across frames.
 */
package systems.lannonia

import components.{DialogC, TransformC}
import ecs.ComponentMap

import scala.collection.mutable

class DialogRenderCM(val tc: TransformC, val t: DialogC) extends ComponentMap {
  val optionScales: mutable.HashMap[Int, Float] = mutable.HashMap[Int, Float]()
  val optionYOffsets: mutable.HashMap[Int, Float] = mutable.HashMap[Int, Float]()
}
