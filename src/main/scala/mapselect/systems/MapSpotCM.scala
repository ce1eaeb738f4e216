/*
 * Wraps one entity's MapSpotC component, exposed to systems as pc.
 */
package mapselect.systems

import ecs.ComponentMap
import mapselect.components.MapSpotC

class MapSpotCM(val pc: MapSpotC) extends ComponentMap {

}
