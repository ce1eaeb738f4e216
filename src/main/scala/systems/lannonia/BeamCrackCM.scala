/*
 * Holds a beam crack's transform, beam-crack link and visibility box, plus two alpha-blended
 * decals: one drawn in the base state and one while charging.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.GL20
import components._
import components.identity.BeamCrackC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class BeamCrackCM(val tc: TransformC,
                  val bc: BeamCrackC,
                  val aabb: VisualAABBC) extends ComponentMap {
  val tr = new MDecal(TM.load("beamCrack"))
  tr.get.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
  val hit = new MDecal(TM.load("beamCrackHit"))
  hit.get.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
}
