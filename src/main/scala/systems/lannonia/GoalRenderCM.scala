/*
 * Holds a goal entity's transform, goal state and visual bounds, and loads the glow and base
 * decals once per entity with their blending set.
 */
package systems.lannonia

import components.identity.GoalC
import components.rendering.VisualAABBC
import components.TransformC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class GoalRenderCM(val tc: TransformC, val c: GoalC, val aabb: VisualAABBC) extends ComponentMap{
  val glow = new MDecal(TM.load("glowHookPoint"))
  glow.get().setBlending(770, 1)
  val base = new MDecal(TM.load("hookPointBase"))
  base.get().setBlending(770, 1)
}
