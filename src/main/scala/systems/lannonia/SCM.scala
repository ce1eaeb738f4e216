/*
 * Bundles the transform, transform interpolation, spawnpoint and visual bounds components that
 * SpawnpointRenderS reads.
 */
package systems.lannonia

import components.identity.SpawnpointC
import components.rendering.VisualAABBC
import components.{InterpolationTransformC, TransformC}
import ecs.ComponentMap

class SCM(val tc: TransformC, val i: InterpolationTransformC, val sp: SpawnpointC, val aabb: VisualAABBC) extends ComponentMap
