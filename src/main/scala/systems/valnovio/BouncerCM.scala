/*
 * Groups the components a bouncer entity needs so BouncerS can run on it; optional holds the parts
 * it may lack.
 */
package systems.valnovio

import components.identity.BouncerC
import components.{EnemyC, FeelerC, ParticleContainer, TransformC}
import ecs.ComponentMap

class BouncerCM (val tc: TransformC,
                 val sp: BouncerC,
                 val fc: FeelerC,
                 val ec: EnemyC,
                 val optional: OptionalBouncerCM) extends ComponentMap {
  var dyingParticleContainer: ParticleContainer = _
}
