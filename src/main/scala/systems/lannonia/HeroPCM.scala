/*
 * Groups the transform, trigger, hero plate and visual bounding box components into one typed
 * component map.
 */
package systems.lannonia

import components.{TransformC, TriggerC}
import components.identity.HeroPlateC
import components.rendering.VisualAABBC
import ecs.ComponentMap

class HeroPCM(val tc: TransformC, val tr: TriggerC, val hp: HeroPlateC, val aabb: VisualAABBC) extends ComponentMap
