/*
 * Components for drawing an impulse giver, plus a per-entity time accumulator.
 */
package systems.lannonia

import components.rendering.VisualAABBC
import components.{ImpulseGiverC, TransformC}
import ecs.ComponentMap

class ImpulseGiverRenderCM(val tc: TransformC,
                           val ig: ImpulseGiverC,
                           val aabb: VisualAABBC) extends ComponentMap {
  /**
   * Sum of the frame times of every update this entity has received.
   */
  var accumulator: Float = .0f
}
