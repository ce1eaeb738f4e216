/*
 * Groups the transform, chain vertices, trigger state, door-line color ID and visual box a
 * door-line renderer reads.
 */
package systems.lannonia

import components.identity.DoorLineC
import components.rendering.VisualAABBC
import components.{ChainC, TransformC, TriggerableC}
import ecs.ComponentMap

class DoorLineRenderCM(val tc: TransformC, val chain: ChainC, val tr: TriggerableC, val dl: DoorLineC, val aabb: VisualAABBC) extends ComponentMap
