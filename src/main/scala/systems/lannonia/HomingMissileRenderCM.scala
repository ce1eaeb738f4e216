/*
 * Components for drawing a homing missile (transform, trail, active flag, missile state,
 * interpolation, visual bounds) plus two decals built per entity.
 */
package systems.lannonia

import components._
import components.identity.HomingMissileC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class HomingMissileRenderCM(val tc:TransformC,
                            val t: TrailC,
                            val a: ActiveC,
                            val c: HomingMissileC,
                            val i: InterpolationTransformC,
                            val aabb: VisualAABBC) extends ComponentMap {
  /**
   * Mask drawn in the glitch context, scaled six times once here; the missile decal's scale is set
   * every frame instead.
   */
  val glitchMask = new MDecal(TM.load("entities", "heroSurfaceIndicator"))
  glitchMask.get.setScale(6f)
  val d = new MDecal(TM.load("entities", "missile"))
}
