/*
 * Components and per-entity state for LaserS.
 */
package systems.valnovio

import components.identity.LaserC
import components.{ParticleContainer, TransformC}
import ecs.ComponentMap

class LaserCM(
               val tc: TransformC,
               val laser: LaserC,
             ) extends ComponentMap {
  var chargePC: ParticleContainer = _
  var shootPC: ParticleContainer = _
  /**
   * Edge flags: true once a phase's sound has played, cleared when that phase ends.
   */
  var shotSound = false
  var chargeSound = false
}
