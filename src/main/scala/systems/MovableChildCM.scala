/*
 * Bundles the transform and child-movement components that MovableChildS processes each tick.
 */
package systems

import components.{MovableChildC, TransformC}
import ecs.ComponentMap
import utils.Implicits._

class MovableChildCM(val tc: TransformC, val mc: MovableChildC) extends ComponentMap
