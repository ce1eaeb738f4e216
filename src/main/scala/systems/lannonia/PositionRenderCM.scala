/*
 * Holds the transform of any entity whose position should be marked.
 */
package systems.lannonia

import components.TransformC
import ecs.ComponentMap

class PositionRenderCM(val tc: TransformC) extends ComponentMap
