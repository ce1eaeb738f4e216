/*
 * Bundles the transform and movable components that MovableS reads and updates each tick.
 */
package systems

import components.{MovableC, TransformC}
import ecs.ComponentMap
import utils.Implicits._

class MovableCM(val tc: TransformC, val mc: MovableC, val optional: OptionalMovableCM) extends ComponentMap
