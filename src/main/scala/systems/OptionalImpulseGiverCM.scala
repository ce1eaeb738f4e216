/*
 * Holds an optional particle component for impulse givers.
 */
package systems

import ecs._
import components._
import scala.collection.JavaConversions._

class OptionalImpulseGiverCM(val par: ParticleC) extends OptionalCMP
