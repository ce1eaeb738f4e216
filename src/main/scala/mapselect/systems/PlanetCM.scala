/*
 * Wraps a PlanetC so an entity system can select and update it.
 */
package mapselect.systems

import ecs._
import mapselect.components.PlanetC

class PlanetCM(val pc: PlanetC) extends ComponentMap
