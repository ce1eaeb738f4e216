/*
 * Groups the transform and soft-separator components that SoftSeparatorS reads for each entity.
 */
package systems

import components.{SoftSeparatorC, TransformC}
import ecs.ComponentMap

class SoftSeparatorCM(val tc: TransformC, val ssc: SoftSeparatorC) extends ComponentMap
