/*
 * Particle and ground-polygon components carried in MovableCM's optional slot.
 */
package systems

import components.{GroundPolygonC, ParticleC}
import ecs.OptionalCMP
import utils.Implicits._

class OptionalMovableCM(val par: ParticleC, val gc: GroundPolygonC) extends OptionalCMP
