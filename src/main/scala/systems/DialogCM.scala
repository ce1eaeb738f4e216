/*
 * Groups the transform, dialog and dialog-controllable components that DialogS reads each tick.
 */
package systems

import components._
import ecs.ComponentMap

class DialogCM(val tc: TransformC,
               val dc: DialogC,
               val dcc: DialogControllableC) extends ComponentMap
