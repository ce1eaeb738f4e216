/*
 * Groups the components the ground-wave renderer reads, plus a particle container slot.
 */
package systems.lannonia

import components.{ActiveC, InterpolationTransformC, ParticleC, ParticleContainer, TransformC, TrailC}
import components.identity.GroundWaveC
import ecs.ComponentMap

class GroundWaveRenderCM(val tc: TransformC,
                         val t: TrailC,
                         val par: ParticleC,
                         val a: ActiveC,
                         val c: GroundWaveC,
                         val i: InterpolationTransformC) extends ComponentMap{
  /**
   * Stays null until GroundWaveRenderS spawns particles, and is reset to null once ttl runs out.
   */
  var pc: ParticleContainer = _
}
