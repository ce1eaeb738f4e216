/*
 * Holds the optional interpolation and visibility-box components a particle entity may carry.
 */
package systems.zendetor

import components.InterpolationTransformC
import components.rendering.VisualAABBC
import ecs.OptionalCMP

class OParticleCM(val i: InterpolationTransformC,
                  val aabb: VisualAABBC) extends OptionalCMP
