/*
 * Bundles the transform, trigger and pressure-plate components that PressurePlateS reads each
 * tick.
 */
package systems

import components._
import components.identity.PressurePlateC
import ecs.ComponentMap

class PressurePlateCM(
  val tc: TransformC,
  val tr: TriggerC,
  val pp: PressurePlateC
) extends ComponentMap {
}
