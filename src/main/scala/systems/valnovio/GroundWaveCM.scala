/*
 * Bundles the components GroundWaveS reads per entity, plus optional particles and the effect name
 * spawned on a hit.
 */
package systems.valnovio

import components.identity.GroundWaveC
import components.{ActiveC, TransformC}
import ecs.ComponentMap

class GroundWaveCM(val bc: GroundWaveC,
			            val a: ActiveC,
			            val tc: TransformC,
			            val optional: GroundWaveOCM) extends ComponentMap {
  val particleName = "enemyBulletExplode"
}
