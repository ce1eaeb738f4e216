/*
 * Bundles a chaser's transform, interpolation, enemy, chaser and particle components, with two
 * decals per instance: the base sprite and its glow.
 */
package systems.lannonia

import components.identity.ChaserC
import components.{EnemyC, InterpolationTransformC, ParticleC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class ChaserRenderCM(val i: InterpolationTransformC, val tc: TransformC, val ec: EnemyC, val sp: ChaserC, val par: ParticleC) extends ComponentMap {
  val db = new MDecal(TM.load("chaserBase"))
  val glow = new MDecal(TM.load("chaserBaseGlow"))
}
