/*
 * Holds the components a bag needs for rendering and four decals with the "bag" texture, two drawn
 * normally and two used as pulses.
 */
package systems.lannonia

import components.identity.BagC
import components.{InterpolationTransformC, ParticleC, TransformC}
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class BagRenderCM(val i:InterpolationTransformC, val aabb:VisualAABBC, val tc:TransformC, val sp:BagC,
                  val par:ParticleC
                   ) extends ComponentMap {
  val db1 = new MDecal(TM.load("bag"))
  val db2 = new MDecal(TM.load("bag"))
  val db3 = new MDecal(TM.load("bag"))
  // 770 and 1 are GL_SRC_ALPHA and GL_ONE, giving additive blending for the pulse decals.
  db3.get().setBlending(770, 1)
  val db4 = new MDecal(TM.load("bag"))
  db4.get().setBlending(770, 1)
}
