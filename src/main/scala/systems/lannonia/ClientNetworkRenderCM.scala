/*
 * Bundles a networked client entity's transform, network state and visual bounds box for rendering
 * systems.
 */
package systems.lannonia

import components.networking.ClientNetworkC
import components.rendering.VisualAABBC
import components.TransformC
import ecs.ComponentMap

class ClientNetworkRenderCM(val tc: TransformC, val cn: ClientNetworkC, val aabb: VisualAABBC) extends ComponentMap {

}
