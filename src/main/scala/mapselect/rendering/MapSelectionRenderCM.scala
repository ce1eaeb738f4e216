/*
 * Component map linking an entity's map spot component to the selection-highlight renderer.
 */
package mapselect.rendering

import ecs.ComponentMap
import mapselect.components.MapSpotC

class MapSelectionRenderCM(val msc: MapSpotC) extends ComponentMap
