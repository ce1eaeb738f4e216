/*
 * Groups the components that one weak-point entity needs for drawing, and builds that entity's own
 * decals from one texture region. Blending is fixed once, at construction. Separate instances let
 * each layer have its own position, rotation, scale and colour within a frame.
 */
package systems.lannonia

import components.{DashTargetC, InterpolationTransformC, TransformC}
import components.identity.WeakPointC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, MTextureRegion, TM}

class WeakPointRenderCM(
    val i    : InterpolationTransformC ,
    val wp   : WeakPointC              ,
    val aabb : VisualAABBC             ,
    val tc   : TransformC              ,
    val sp   : DashTargetC             ,
) extends ComponentMap {

  val dbName = "weakPoint"

  val db = new MDecal(TM.load(dbName))
  // 770/771 is the standard OpenGL source-alpha / one-minus-source-alpha pair, so the base decals
  // blend normally.
  db.get.setBlending(770,771)
  
  val dbGlow = new MDecal(TM.load(dbName))
  dbGlow.get.setBlending(770,1) // additive glow

  val db2 = new MDecal(TM.load(dbName))
  db2.get.setBlending(770,771)

  val db2Glow = new MDecal(TM.load(dbName))
  db2Glow.get.setBlending(770,1)

  val dbPulse = new MDecal(TM.load(dbName))
  dbPulse.get.setBlending(770,1) // additive glow

  val db2Pulse = new MDecal(TM.load(dbName))
  db2Pulse.get.setBlending(770,1) // additive glow

  /**
   * This region comes from the entities atlas and is used only by the glitch pass.
   */
  val glitchMask: MDecal = new MDecal(TM.load("entities", "heroSurfaceIndicator"))
  glitchMask.get.setBlending(0,769) // full black
}
