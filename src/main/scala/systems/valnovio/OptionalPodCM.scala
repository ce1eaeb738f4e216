/*
 * Carries a pod's particle component; PodS treats null as no explosion effects.
 */
package systems.valnovio

import components._
import ecs.ECS_Imports._
import ecs._

class OptionalPodCM(val par: ParticleC) extends OptionalCMP
