/*
 * Groups a ranger's transform, interpolation, enemy and visibility components with one laser-base
 * decal that the render system reuses every frame.
 */
package systems.lannonia

import components.{EnemyC, InterpolationTransformC, TransformC}
import components.identity.RangerC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class RangerRenderCM(val tc: TransformC, val sp: RangerC, val ec: EnemyC, val aabb: VisualAABBC, val i: InterpolationTransformC) extends ComponentMap {
    val d = new MDecal(TM.load("entities", "laserBase"))
}
