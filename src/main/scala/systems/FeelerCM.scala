/*
 * FeelerCM groups the feeler and transform components that FeelerS reads and updates.
 */
package systems

import components.{FeelerC, TransformC}
import ecs.ComponentMap

class FeelerCM(
    val f: FeelerC,
    val tc: TransformC
) extends ComponentMap
