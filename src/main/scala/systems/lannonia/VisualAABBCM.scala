/*
 * Wraps an entity's visual bounds component for the visibility system.
 */
package systems.lannonia

import components.rendering.VisualAABBC
import ecs.ComponentMap

protected class VisualAABBCM(val aabb: VisualAABBC) extends ComponentMap {

}
