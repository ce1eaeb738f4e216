/*
 * Bundles the particle, transform and CoinC components that CoinS reads and writes for each coin
 * entity.
 */
package systems

import components.identity.CoinC
import components.TransformC
import ecs.{Aspect, ComponentMap}
import Aspect._
import zenrelia.Utils._

class CoinCM (
  val par: components.ParticleC,
  val tc: TransformC,
  val f: CoinC
) extends ComponentMap {
  type This = CoinCM
}
