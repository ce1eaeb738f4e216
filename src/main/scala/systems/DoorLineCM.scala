/*
 * Groups the transform, triggerable and door-line components for DoorLineS.
 */
package systems

import components.identity.DoorLineC
import components.{TransformC, TriggerableC}
import ecs.ComponentMap

class DoorLineCM(val tc: TransformC,
                 val tr: TriggerableC,
                 val dl: DoorLineC) extends ComponentMap
