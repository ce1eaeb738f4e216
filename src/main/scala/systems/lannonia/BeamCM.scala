/*
 * Component set for a beam entity, with one main decal and one light decal loaded from textures
 * and given different blend settings.
 */
package systems.lannonia

import components.identity.BeamC
import components.rendering.VisualAABBC
import components.{ActiveC, ChainC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class BeamCM(val g:BeamC, val cc:ChainC, val ac:ActiveC, val tc:TransformC, val aabb:VisualAABBC)
  extends ComponentMap {
  val decal = new MDecal(TM.load("beam"))
  decal.get.setBlending(770,771)
  val decalLight = new MDecal(TM.load("beamLight"))
  decalLight.get.setBlending(770,1)
  /**
   * Seconds spent in the vanished state.
   */
  var vanishedTime = 0f
}
