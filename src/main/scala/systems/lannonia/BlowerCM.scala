/*
 * Groups one blower's transform, interpolation, blower-state and visibility components with two
 * decals, base and glitch, each built from the blowerBase texture for each entity.
 */
package systems.lannonia

import components.identity.BlowerC
import components._
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class BlowerCM(val tc: TransformC,
               val bc: BlowerC,
               val i: InterpolationTransformC,
               val aabb: VisualAABBC) extends ComponentMap {
  val base = new MDecal(TM.load("blowerBase"))
  val glitch = new MDecal(TM.load("blowerBase"))
}
