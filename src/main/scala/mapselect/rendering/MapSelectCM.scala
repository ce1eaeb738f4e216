package mapselect.rendering

import ecs.ComponentMap
import mapselect.components._

/**
 * ComponentMap for rendering entities for map selection mode.
 */
class MapSelectCM(val msc: MapSpotC) extends ComponentMap
