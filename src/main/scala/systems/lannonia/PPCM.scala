/*
 * Groups the transform, trigger, pressure plate and visual bounds components of a pressure plate
 * entity.
 */
package systems.lannonia

import components.identity.PressurePlateC
import components.rendering.VisualAABBC
import components.{TransformC, TriggerC}
import ecs.ComponentMap

class PPCM(val tc: TransformC,
           val tr: TriggerC,
           val sp: PressurePlateC,
           val aabb: VisualAABBC) extends ComponentMap
