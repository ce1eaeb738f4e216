/*
 * Gathers a dummy enemy's interpolation, transform, enemy, identity and particle components, and
 * owns one decal made from the dummyBase texture.
 */
package systems.lannonia

import components.identity.DummyC
import components.{EnemyC, InterpolationTransformC, ParticleC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class DummyRenderCM(val i: InterpolationTransformC, val tc: TransformC, val ec: EnemyC, val sp: DummyC, val par: ParticleC) extends ComponentMap {
  val db: MDecal = new MDecal(TM.load("dummyBase"))
}
