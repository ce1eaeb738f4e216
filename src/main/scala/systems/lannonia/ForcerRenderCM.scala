/*
 * Groups the transform, forcer, size and visual bounding box components of one entity for
 * ForcerRenderS, which reads only the bounding box.
 */
package systems.lannonia

import components.identity.ForcerC
import components.rendering.VisualAABBC
import components.{SizeC, TransformC}
import ecs.ComponentMap

class ForcerRenderCM(val tc: TransformC,
                        val f: ForcerC,
                        val s: SizeC,
                        val aabb: VisualAABBC)
  extends ComponentMap {

  type Components = (TransformC with ForcerC with SizeC with VisualAABBC)

}
