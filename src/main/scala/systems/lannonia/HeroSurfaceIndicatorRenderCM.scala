/*
 * The components the surface indicator renderer reads, plus the single decal it repositions and
 * draws each frame.
 */
package systems.lannonia

import components.{InterpolationTransformC, SwimmingC, TransformC}
import components.identity.HeroC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class HeroSurfaceIndicatorRenderCM (val i: InterpolationTransformC, val sc: SwimmingC, val tc: TransformC,
                                    val h: HeroC) extends ComponentMap {
  val indicator = new MDecal(TM.load("heroSurfaceIndicator"))
}
