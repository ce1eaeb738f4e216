/*
 * Per-entity render state for spoolers: the components that SpoolerRenderS reads, a base decal,
 * three reticle variants the renderer chooses between by state, a range indicator decal and a
 * random starting dir.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.identity.SpoolerC
import components.rendering.VisualAABBC
import components.{InterpolationTransformC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}
import utils.MyDecalGroupStrategy

class SpoolerRenderCM(val tc: TransformC,
                      val sp: SpoolerC,
                      val aabb: VisualAABBC,
                      val i: InterpolationTransformC) extends ComponentMap {

  val reticle = new MDecal(TM.load("entities", "spoolerReticle"))
  // All three reticles are put in MyDecalGroupStrategy's no-depth group, so they are grouped the
  // same way whichever one is drawn.
  reticle.get.value = MyDecalGroupStrategy.GROUP_NO_DEPTH
  val reticleInactive = new MDecal(TM.load("entities", "spoolerReticleInactive"))
  reticleInactive.get.value = MyDecalGroupStrategy.GROUP_NO_DEPTH
  val reticleActive = new MDecal(TM.load("entities", "spoolerReticleActive"))
  reticleActive.get.value = MyDecalGroupStrategy.GROUP_NO_DEPTH

  val d = new MDecal(TM.load("entities", "laserBase"))

  var dir: Float = MathUtils.random()

val rangeIndicator = new MDecal(TM.load("entities", "testLOSTriangle"))
  rangeIndicator.get.setBlending(770, 1)
}
