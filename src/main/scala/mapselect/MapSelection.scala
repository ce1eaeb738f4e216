/*
 * Holds the map spot currently chosen, or None when nothing is.
 */
package mapselect

import mapselect.components.MapSpotC

class MapSelection {
  var selected: Option[MapSpotC] = None
}
