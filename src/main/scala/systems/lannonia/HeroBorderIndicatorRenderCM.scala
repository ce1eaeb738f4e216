/*
 * Bundles the hero's interpolated and current transforms and hero identity with one decal, loaded
 * from the "heroSurfaceIndicator" texture, for border indicators.
 */
package systems.lannonia

import components.identity.HeroC
import components.{InterpolationTransformC, TransformC}
import ecs._
import zenrelia.assets.{MDecal, TM}

class HeroBorderIndicatorRenderCM(val i:InterpolationTransformC, val tc:TransformC, val h:HeroC) extends ComponentMap {
  val indicator = new MDecal(TM.load("heroSurfaceIndicator"))

}
