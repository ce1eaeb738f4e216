/*
 * Bundles the rotating-block, transform and size components that RotatingBlockRenderS reads for
 * each entity.
 */
package systems.lannonia

import components.identity.RotatingBlockC
import components.{SizeC, TransformC}
import ecs.ComponentMap

class RotatingBlockRenderCM(val rb: RotatingBlockC, val tc: TransformC, val s: SizeC) extends ComponentMap
