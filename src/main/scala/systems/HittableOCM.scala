/*
 * Holds an optional particle component for entities handled by the hit system.
 */
package systems

import ecs._
import components._
import scala.collection.JavaConversions._

class HittableOCM(val par: ParticleC) extends OptionalCMP
