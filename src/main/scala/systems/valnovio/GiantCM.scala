/*
 * Groups the components GiantS reads and writes for one giant entity, plus the death particle
 * container that GiantS creates and clears.
 */
package systems.valnovio

import components.{EnemyC, FeelerC, ParticleContainer, TransformC}
import components.identity.GiantC
import ecs.ComponentMap

class GiantCM(val tc: TransformC,
              val sp: GiantC,
              val fc: FeelerC,
              val ec: EnemyC,
              val optional: OptionalGiantCM) extends ComponentMap {

  //TODO: Make generic dying particles
  var dyingParticleContainer: ParticleContainer = _
}
